/*
 * Carries one order value object and its detail lines. The two-argument constructor marks success
 * and stores both as passed. The int constructor records only a result code, so both getters then
 * return null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.vo.OrderDtlVo;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderDetailAsyncTaskResult extends AsyncTaskResult {
    private OrderVo order;
    private List<OrderDtlVo> orderDtls;

    public LoadOrderDetailAsyncTaskResult(OrderVo order, List<OrderDtlVo> orderDtls) {
        super(AsyncTaskResult.SUCCESS);
        this.order = order;
        this.orderDtls = orderDtls;
    }

    public LoadOrderDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public OrderVo getOrder() {
        return order;
    }

    public List<OrderDtlVo> getOrderDtls() {
        return orderDtls;
    }
}
