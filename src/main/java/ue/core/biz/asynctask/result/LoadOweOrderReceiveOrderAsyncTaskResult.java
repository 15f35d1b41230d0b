/*
 * Holds the outcome of loading one owe-order receive record with its order lines. A success pairs
 * the header record with its line list, and both getters return exactly what was passed in.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 创建加载欠款订单收款单订单明细的结果
 */
public final class LoadOweOrderReceiveOrderAsyncTaskResult extends AsyncTaskResult {

    /**
     * Builds a result from a status code only; both the header and the lines stay null, so callers
     * should check the code before reading them.
     */
    public LoadOweOrderReceiveOrderAsyncTaskResult(int code) {
        super(code);
    }

    /**
     * Sets the code to SUCCESS and stores the header and the lines as given; neither is checked
     * for null.
     */
    public LoadOweOrderReceiveOrderAsyncTaskResult(OweOrderReceive oweOrderReceive,
                                                   List<OweOrderReceiveOrderVo> oweOrderReceiveOrders) {
        super(AsyncTaskResult.SUCCESS);
        this.oweOrderReceive = oweOrderReceive;
        this.oweOrderReceiveOrders = oweOrderReceiveOrders;
    }

    /**
     * 欠款订单收款单表头
     */
    private OweOrderReceive oweOrderReceive;

    /**
     * 欠款订单收款单订单明细
     */
    private List<OweOrderReceiveOrderVo> oweOrderReceiveOrders;

    public OweOrderReceive getOweOrderReceive() {
        return oweOrderReceive;
    }

    public List<OweOrderReceiveOrderVo> getOweOrderReceiveOrders() {
        return oweOrderReceiveOrders;
    }
}
