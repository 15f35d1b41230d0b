/*
 * Holds the outcome of loading a list of owe-order receive records: either a bare status code, or
 * SUCCESS with the list, which the getter returns as the same reference.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.OweOrderReceive;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 加载欠款订单收款单列表的结果
 */
public final class LoadOweOrderReceiveListAsyncTaskResult extends AsyncTaskResult {

    /**
     * Builds a result from a status code only, leaving the list null.
     */
    public LoadOweOrderReceiveListAsyncTaskResult(int code) {
        super(code);
    }

    /**
     * Fixes the code to SUCCESS, so a non-null list only ever comes with success.
     */
    public LoadOweOrderReceiveListAsyncTaskResult(List<OweOrderReceive> oweOrderReceives) {
        super(AsyncTaskResult.SUCCESS);
        this.oweOrderReceives = oweOrderReceives;
    }

    /**
     * 欠款订单收款单列表
     */
    private List<OweOrderReceive> oweOrderReceives;

    public List<OweOrderReceive> getOweOrderReceives() {
        return oweOrderReceives;
    }
}
