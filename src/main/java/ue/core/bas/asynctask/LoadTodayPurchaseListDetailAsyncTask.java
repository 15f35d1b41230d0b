/*
 * Loads the detail of one purchase order, one page at a time, and splits it into typed parts.
 * PurchaseOrdersDao.findListDetail returns a map keyed by section. Each section that is present is
 * turned into a string and parsed with JSONUtils, either into a PurchaseOrdersVo header or into
 * lists of PurchaseOrders rows. The five parts then go into one result, and errors become
 * status-only results.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadTodayPurchaseListDetailAsyncTaskResult;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.PurchaseOrdersDao;
import ue.core.report.vo.PurchaseOrders;
import ue.core.report.vo.PurchaseOrdersVo;

@SuppressWarnings("UnusedDeclaration")
public class LoadTodayPurchaseListDetailAsyncTask extends BaseAsyncTask {
    private String id;
    private Pageable pageable;

    public LoadTodayPurchaseListDetailAsyncTask(Context context, String id, int index) {
        super(context);
        this.id = id;
        this.pageable = new Pageable(index);
    }

    @Override
    protected LoadTodayPurchaseListDetailAsyncTaskResult doInBackground(Void... params) {
        PurchaseOrdersDao dao = getDao(PurchaseOrdersDao.class);

        try {
            // The key names read below are the contract with findListDetail. If a key is renamed
            // on either side, that part quietly comes back null.
            HashMap<String, Object> purchaseOrders = dao.findListDetail(id, pageable);

            // Each section is parsed only when its key maps to a non-null value; otherwise that
            // part of the result is null, not an empty list. For example, a map holding only
            // "purchaseOrder" and "gift" yields a header, a gift list, and null for nonGift,
            // paymentList and purchaseIn. If a parse throws, the final handler reports ERROR.
            PurchaseOrdersVo purchaseOrder = purchaseOrders.get("purchaseOrder") != null ? JSONUtils.parseObject(purchaseOrders.get("purchaseOrder").toString(), PurchaseOrdersVo.class) : null;
            List<PurchaseOrders> giftData = purchaseOrders.get("gift") != null ? JSONUtils.parseArray(purchaseOrders.get("gift").toString(), PurchaseOrders.class) : null;
            List<PurchaseOrders> nonGiftData = purchaseOrders.get("nonGift") != null ? JSONUtils.parseArray(purchaseOrders.get("nonGift").toString(), PurchaseOrders.class) : null;
            List<PurchaseOrders> paymentData = purchaseOrders.get("paymentList") != null ? JSONUtils.parseArray(purchaseOrders.get("paymentList").toString(), PurchaseOrders.class) : null;
            List<PurchaseOrders> purchaseInData = purchaseOrders.get("purchaseIn") != null ? JSONUtils.parseArray(purchaseOrders.get("purchaseIn").toString(), PurchaseOrders.class) : null;
            return new LoadTodayPurchaseListDetailAsyncTaskResult(purchaseOrder, giftData, nonGiftData, paymentData, purchaseInData);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            return new LoadTodayPurchaseListDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            return new LoadTodayPurchaseListDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            return new LoadTodayPurchaseListDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
