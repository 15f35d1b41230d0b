/*
 * Holds factory entries as strings from a successful load, or an error code with the list left
 * null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品品牌生产商列表任务结果
 */
public final class LoadGoodsBrandFactoryListAsyncTaskResult extends AsyncTaskResult{

    private List<String> factories;

    public LoadGoodsBrandFactoryListAsyncTaskResult(List<String> factories) {

        super(AsyncTaskResult.SUCCESS);

        this.factories = factories;
    }

    public LoadGoodsBrandFactoryListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Despite the singular getter name, it returns the whole factories list.
     */
    public List<String> getFactory() {

        return this.factories;
    }
}
