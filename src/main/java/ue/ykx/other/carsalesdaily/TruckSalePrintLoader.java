/*
 * Loads, one request after another, the data a truck-sale print needs for one salesman over one
 * date range: sale orders, clearing receipts, sold goods, gift goods and pre-receipts. Each async
 * task's callback stores its list in a field and then starts the next task, so the fields fill in
 * a fixed order. The last callback hands all five lists to the caller together. The salesman id
 * and the same date filters are reused for every request. A null or failed result stops the chain
 * at that step, hides the loading indicator and shows the error, and in that case Callback.loaded
 * is not called.
 */
package ue.ykx.other.carsalesdaily;

import java.util.List;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.AsyncTaskCallback;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.report.asynctask.LoadBillingTotalOrderListAsyncTask;
import ue.core.report.asynctask.LoadClearReceiptListAsyncTask;
import ue.core.report.asynctask.LoadPreReceiptReceiptListAsyncTask;
import ue.core.report.asynctask.LoadSaleGoodsListAsyncTask;
import ue.core.report.asynctask.result.LoadBillingTotalOrderListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadClearReceiptListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadPreReceiptReceiptListAsyncTaskResult;
import ue.core.report.asynctask.result.LoadSaleGoodsListAsyncTaskResult;
import ue.core.report.vo.ReceiptTotalOrderVo;
import ue.core.report.vo.SaleGoodsVo;
import ue.core.report.vo.SaleTotalOrderVo;
import ue.ykx.base.BaseActivity;
import ue.ykx.util.AsyncTaskUtils;
import ue.ykx.util.Common;

/**
 * 车销日报、车销交账单打印前，依次加载一个业务员在一段时间内的销售单、清欠单、商品销售、赠品和预收款清单。
 */
public class TruckSalePrintLoader {

    /**
     * Receives all five lists at once, and only after every step of the chain has succeeded,
     * because it is invoked from the last task's callback.
     */
    public interface Callback {
        void loaded(List<SaleTotalOrderVo> saleOrders, List<ReceiptTotalOrderVo> dueReceipts,
                    List<SaleGoodsVo> saleGoods, List<SaleGoodsVo> giftGoods, List<PreReceiptVo> preReceipts);
    }

    private final BaseActivity activity;
    private final String salesmanId;
    /**
     * Built once in the constructor and shared by every task in the chain, so all lists cover the
     * same range: startDate at or after startTime and endDate at or before endTime.
     */
    private final FieldFilter[] dateFilters;

    /**
     * Written by the earlier steps of the chain and read only when the last step calls back, so
     * they hold the results of the most recent load call.
     */
    private List<SaleTotalOrderVo> saleOrders;
    private List<ReceiptTotalOrderVo> dueReceipts;
    private List<SaleGoodsVo> saleGoods;
    private List<SaleGoodsVo> giftGoods;

    /**
     * @param startTime 开始时间（毫秒）
     * @param endTime   结束时间（毫秒）
     */
    public TruckSalePrintLoader(BaseActivity activity, String salesmanId, long startTime, long endTime) {
        this.activity = activity;
        this.salesmanId = salesmanId;
        this.dateFilters = new FieldFilter[]{FieldFilter.ge("startDate", startTime, ""), FieldFilter.le("endDate", endTime, "")};
    }

    /**
     * The loading indicator shown here is hidden either by failed() at the first failing step or
     * just before the callback in loadPreReceipts.
     */
    public void load(final Callback callback) {
        activity.showLoading();
        LoadBillingTotalOrderListAsyncTask task = new LoadBillingTotalOrderListAsyncTask(activity, 0, null, null, salesmanId, true, null, dateFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadBillingTotalOrderListAsyncTaskResult>() {
            @Override
            public void action(LoadBillingTotalOrderListAsyncTaskResult result) {
                if (failed(result)) {
                    return;
                }
                // Kept in a field rather than passed along, because the final step gathers every
                // list from the fields.
                saleOrders = result.getSaleTotalOrderVos();
                loadDueReceipts(callback);
            }
        });
        task.execute();
    }

    private void loadDueReceipts(final Callback callback) {
        LoadClearReceiptListAsyncTask task = new LoadClearReceiptListAsyncTask(activity, 0, null, salesmanId, null, dateFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadClearReceiptListAsyncTaskResult>() {
            @Override
            public void action(LoadClearReceiptListAsyncTaskResult result) {
                if (failed(result)) {
                    return;
                }
                dueReceipts = result.getReceiptTotalOrderVos();
                // The goods step runs twice: first with the truck-sale list type, then, from its
                // own callback, with the gift type.
                loadGoods(callback, LoadSaleGoodsListAsyncTask.LISTTYPE_TRUCK_SALE);
            }
        });
        task.execute();
    }

    /**
     * listType decides both which list is requested and which field the result fills. With
     * LISTTYPE_TRUCK_SALE the callback stores saleGoods and calls this method again with
     * LISTTYPE_FORGIFT. With any other type it stores giftGoods and moves on to the pre-receipts.
     */
    private void loadGoods(final Callback callback, final String listType) {
        LoadSaleGoodsListAsyncTask task = new LoadSaleGoodsListAsyncTask(activity, 0, null, salesmanId, listType, null, dateFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadSaleGoodsListAsyncTaskResult>() {
            @Override
            public void action(LoadSaleGoodsListAsyncTaskResult result) {
                if (failed(result)) {
                    return;
                }
                if (LoadSaleGoodsListAsyncTask.LISTTYPE_TRUCK_SALE.equals(listType)) {
                    saleGoods = result.getSaleGoodsVos();
                    loadGoods(callback, LoadSaleGoodsListAsyncTask.LISTTYPE_FORGIFT);
                } else {
                    giftGoods = result.getSaleGoodsVos();
                    loadPreReceipts(callback);
                }
            }
        });
        task.execute();
    }

    private void loadPreReceipts(final Callback callback) {
        LoadPreReceiptReceiptListAsyncTask task = new LoadPreReceiptReceiptListAsyncTask(activity, 0, null, salesmanId, null, dateFilters, null);
        task.setAsyncTaskCallback(new AsyncTaskCallback<LoadPreReceiptReceiptListAsyncTaskResult>() {
            @Override
            public void action(LoadPreReceiptReceiptListAsyncTaskResult result) {
                if (failed(result)) {
                    return;
                }
                // Loading is hidden before the lists are handed over. Pre-receipts go straight
                // from the result to the callback and are not kept in a field.
                activity.dismissLoading();
                callback.loaded(saleOrders, dueReceipts, saleGoods, giftGoods, result.getPreReceiptVos());
            }
        });
        task.execute();
    }

    /**
     * Does the failure handling itself when the result is null or its status is not SUCCESS: it
     * hides loading, shows the message as a load failure and returns true, so callers only need to
     * return.
     */
    private boolean failed(AsyncTaskResult result) {
        if (result == null || result.getStatus() != AsyncTaskResult.SUCCESS) {
            activity.dismissLoading();
            AsyncTaskUtils.handleMessage(activity, result, Common.LOAD);
            return true;
        }
        return false;
    }
}
