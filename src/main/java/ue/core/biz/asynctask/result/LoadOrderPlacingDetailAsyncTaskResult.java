/*
 * Carries everything loaded for one order placing: its header value object, goods detail lines,
 * receipts and linked orders. The four-argument constructor marks success and stores each argument
 * as passed, in parameter order. The int constructor records only a result code, so all four
 * getters then return null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderPlacingReceipt;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadOrderPlacingDetailAsyncTaskResult extends AsyncTaskResult {
    private OrderPlacingVo orderPlacingVo;
    private List<OrderPlacingGoodsDtlVo> orderPlacingGoodsDtlVos;
    /**
     * The receipts and orders are entity types, while the header and goods lines are value
     * objects.
     */
    private List<OrderPlacingReceipt> orderPlacingReceipts;
    private List<OrderPlacingOrder> orderPlacingOrders;

    public LoadOrderPlacingDetailAsyncTaskResult(OrderPlacingVo orderPlacingVo, List<OrderPlacingGoodsDtlVo> orderPlacingGoodsDtlVos, 
        List<OrderPlacingReceipt> orderPlacingReceipts, List<OrderPlacingOrder> orderPlacingOrders) {
        super(AsyncTaskResult.SUCCESS);
        this.orderPlacingVo = orderPlacingVo;
        this.orderPlacingGoodsDtlVos = orderPlacingGoodsDtlVos;
        this.orderPlacingReceipts = orderPlacingReceipts;
        this.orderPlacingOrders = orderPlacingOrders;
    }

    public LoadOrderPlacingDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public OrderPlacingVo getOrderPlacingVo() {
        return orderPlacingVo;
    }

    public List<OrderPlacingGoodsDtlVo> getOrderPlacingGoodsDtlVos() {
        return orderPlacingGoodsDtlVos;
    }

    public List<OrderPlacingReceipt> getOrderPlacingReceipts() {
        return orderPlacingReceipts;
    }

    public List<OrderPlacingOrder> getOrderPlacingOrders() {
        return orderPlacingOrders;
    }
}
