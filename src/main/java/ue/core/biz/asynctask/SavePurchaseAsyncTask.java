/*
 * Saves a purchase order with its detail lines through one PurchaseDao.save call on a background
 * thread. The constructor captures the inputs, which are passed on unchanged. Errors are caught in
 * turn as database, network, already-exists and then any other exception; each is logged and
 * mapped to its AsyncTaskResult, and the already-exists case also carries the exception text.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.entity.Purchase;
import ue.core.biz.entity.PurchaseDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 保存采购单.
 */
public final class SavePurchaseAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private Purchase purchase;
    /**
     * Detail lines of purchase; the wildcard accepts subclasses of PurchaseDtl.
     */
    private List<? extends PurchaseDtl> purchaseDtls;

    public SavePurchaseAsyncTask(Context context, Purchase purchase,
                                 List<? extends PurchaseDtl> purchaseDtls) {
        super(context);
        this.purchase = purchase;
        this.purchaseDtls = purchaseDtls;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;
        // 初始化DAO
        PurchaseDao dao = getDao(PurchaseDao.class);

        try {
            // 保存采购单
            dao.save(purchase, purchaseDtls);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving purchase.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving purchase.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (AlreadyExistsException e) {
            // 已存在错误
            LogUtils.e("Encountered an already exists error when saving purchase.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // Keeping the message lets the caller say which purchase already exists.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving purchase.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
