/*
 * Holds a list of GoodsVo records from a successful load, or an error code with the list left
 * null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载商品列表任务结果
 */
public final class LoadGoodsListAsyncTaskResult extends AsyncTaskResult {

    private List<GoodsVo> goodses;

    public LoadGoodsListAsyncTaskResult(List<GoodsVo> goodses) {

        super(AsyncTaskResult.SUCCESS);

        this.goodses = goodses;
    }

    public LoadGoodsListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the list exactly as supplied.
     */
    public List<GoodsVo> getGoodses() {

        return this.goodses;
    }

}
