/*
 * Holds the outcome of loading a pre-receipt list: a status code alone, or SUCCESS with the list.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadPreReceiptListAsyncTaskResult extends AsyncTaskResult {
    private List<PreReceiptVo> preReceiptVos;

    public LoadPreReceiptListAsyncTaskResult(int code) {
        super(code);
    }

    public LoadPreReceiptListAsyncTaskResult(List<PreReceiptVo> preReceiptVos) {
        super(AsyncTaskResult.SUCCESS);
        this.preReceiptVos = preReceiptVos;
    }

    /**
     * Returns the same list reference given at construction, or null for a result built from a
     * code.
     */
    public List<PreReceiptVo> getPreReceiptVos() {
        return preReceiptVos;
    }
}
