/*
 * Loads a purchase and its detail lines by purchase ID on a background thread, and returns both in
 * one result or an error status. The constructor stores the ID. loadPurchaseDetail, called from
 * doInBackground, uses it for both DAO queries.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPurchaseDetailAsyncTaskResult;
import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.vo.PurchaseDtlVo;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadPurchaseDetailAsyncTask extends BaseAsyncTask<LoadPurchaseDetailAsyncTaskResult> {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPurchaseDetail();
    }

    private String purchaseId;

    /**
     * 查询采购单详情
     *
     * @param purchaseId 采购单 ID
     */
    public LoadPurchaseDetailAsyncTask(Context context, String purchaseId) {
        super(context);
        this.purchaseId = purchaseId;
    }

    /**
     * find runs before findPurchaseDtlList. If either call throws, the exception's type alone sets
     * the status (ERROR_DB, the getErrorStatus value, or ERROR) and no purchase data is returned.
     */
    protected LoadPurchaseDetailAsyncTaskResult loadPurchaseDetail(Void... params) {
        final PurchaseDao dao = getDao(PurchaseDao.class);

        try {
            PurchaseVo purchaseVo = dao.find(purchaseId);
            List<PurchaseDtlVo> purchaseDtlList = dao.findPurchaseDtlList(purchaseId);
            return new LoadPurchaseDetailAsyncTaskResult(purchaseVo, purchaseDtlList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading purchase.", e);
            return new LoadPurchaseDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading purchase.", e);
            return new LoadPurchaseDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading purchase.", e);
            return new LoadPurchaseDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
