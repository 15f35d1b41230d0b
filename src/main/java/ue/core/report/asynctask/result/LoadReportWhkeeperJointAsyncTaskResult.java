/*
 * Bundles three lists of different types, OrderVo, PurchaseVo and MoveVo, into one SUCCESS result
 * so a caller gets all three from a single load. The int constructor carries only a status code.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.vo.MoveVo;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadReportWhkeeperJointAsyncTaskResult extends AsyncTaskResult {
    private List<OrderVo>orderVos;
    private List<PurchaseVo>purchaseVos;
    private List<MoveVo>moveVos;
    public LoadReportWhkeeperJointAsyncTaskResult(List<OrderVo>orderVos,List<PurchaseVo>purchaseVos,List<MoveVo>moveVos) {
        super(AsyncTaskResult.SUCCESS);
        this.orderVos=orderVos;
        this.purchaseVos=purchaseVos;
        this.moveVos=moveVos;
    }

    /**
     * Sets none of the three lists, so every getter returns null; code reading them must allow for
     * that.
     */
    public LoadReportWhkeeperJointAsyncTaskResult(int code) {
        super(code);
    }

    public List<OrderVo> getOrderVos() {
        return orderVos;
    }

    public List<PurchaseVo>getPurchaseVos(){
        return purchaseVos;
    }
    public List<MoveVo>getMoveVos(){
        return moveVos;
    }



}
