/*
 * Holds gift type entries as strings rather than GiftType objects, or an error code when loading
 * fails.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载赠品编码列表任务结果
 */
public final class LoadGiftTypeListAsyncTaskResult extends AsyncTaskResult {

    private List<String> giftTypes;

    public LoadGiftTypeListAsyncTaskResult(List<String> giftTypes) {

        super(AsyncTaskResult.SUCCESS);

        this.giftTypes = giftTypes;
    }

    public LoadGiftTypeListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns null for a failure result, since only the success constructor assigns giftTypes.
     */
    public List<String> getGiftTypes() {

        return this.giftTypes;
    }
}
