/*
 * Carries a list of order value objects. The list constructor marks success; the int constructor
 * records only a result code and leaves the list null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderListAsyncTaskResult extends AsyncTaskResult {
    private List<OrderVo> orders;

    public LoadOrderListAsyncTaskResult(List<OrderVo> orders) {
        super(AsyncTaskResult.SUCCESS);
        this.orders = orders;
    }

    public LoadOrderListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<OrderVo> getOrders() {
        return orders;
    }
}
