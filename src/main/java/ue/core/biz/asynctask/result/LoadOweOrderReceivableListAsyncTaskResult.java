/*
 * Carries the orders that still owe receivables, as order value objects like those in the order
 * list result. The list constructor marks success; the int constructor leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOweOrderReceivableListAsyncTaskResult extends AsyncTaskResult {
    private List<OrderVo> orderVos;

    public LoadOweOrderReceivableListAsyncTaskResult(List<OrderVo> orderVos) {
        super(AsyncTaskResult.SUCCESS);
        this.orderVos = orderVos;
    }

    public LoadOweOrderReceivableListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<OrderVo> getOrderVos() {
        return orderVos;
    }
}
