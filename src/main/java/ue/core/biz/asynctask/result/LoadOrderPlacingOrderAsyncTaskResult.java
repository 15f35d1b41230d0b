/*
 * Carries a list of order placing order entities, the same type as the orders list in the order
 * placing detail result. The list constructor marks success; the int constructor leaves the list
 * null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderPlacingOrderAsyncTaskResult extends AsyncTaskResult {
    private List<OrderPlacingOrder> orderPlacingOrders;
    public LoadOrderPlacingOrderAsyncTaskResult(List<OrderPlacingOrder> orderPlacingOrders)
    {
        super(AsyncTaskResult.SUCCESS);
        this.orderPlacingOrders = orderPlacingOrders;
    }
    public LoadOrderPlacingOrderAsyncTaskResult(int resultCode)
    {
        super(resultCode);
    }
    public List<OrderPlacingOrder> getOrderPlacingOrders()
    {
        return orderPlacingOrders;
    }
}
