/*
 * Gathers what a purchase detail load returns: one PurchaseOrdersVo and four separate lists of
 * PurchaseOrders named gift, nonGift, paymentList and purchaseIn. The five-argument constructor
 * sets SUCCESS; the int constructor forwards a code and leaves every field null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.report.vo.PurchaseOrders;
import ue.core.report.vo.PurchaseOrdersVo;

public class LoadTodayPurchaseListDetailAsyncTaskResult extends AsyncTaskResult{

    private PurchaseOrdersVo purchaseOrder;
    private List<PurchaseOrders> gift;
    private List<PurchaseOrders> nonGift;
    private List<PurchaseOrders> paymentList;
    private List<PurchaseOrders> purchaseIn;

    /**
     * All four lists share the element type PurchaseOrders, so the compiler cannot catch them
     * passed in the wrong order; each is stored in the field matching its parameter position.
     */
    public LoadTodayPurchaseListDetailAsyncTaskResult(PurchaseOrdersVo purchaseOrder,
                                                      List<PurchaseOrders> gift, List<PurchaseOrders> nonGift,
                                                      List<PurchaseOrders> paymentList, List<PurchaseOrders> purchaseIn) {
        super(AsyncTaskResult.SUCCESS);
        this.purchaseOrder = purchaseOrder;
        this.gift = gift;
        this.nonGift = nonGift;
        this.paymentList = paymentList;
        this.purchaseIn = purchaseIn;
    }

    public LoadTodayPurchaseListDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public PurchaseOrdersVo getPurchaseOrder() {
        return purchaseOrder;
    }

    public List<PurchaseOrders> getGift() {
        return gift;
    }

    public List<PurchaseOrders> getNonGift() {
        return nonGift;
    }

    public List<PurchaseOrders> getPaymentList() {
        return paymentList;
    }

    public List<PurchaseOrders> getPurchaseIn() {
        return purchaseIn;
    }
}
