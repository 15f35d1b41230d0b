/*
 * Saves a receipt against outstanding debt (欠款收款单) together with the orders it settles, using one
 * OweOrderReceiveDao.save call on a background thread. The header and order list come from the
 * constructor unchanged. DbException, HttpException and any other exception are logged and turned
 * into database, network-derived and generic error results respectively.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.entity.OweOrderReceiveOrder;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 保存欠款收款单.
 */
public final class SaveOweOrderReceiveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private OweOrderReceive oweOrderReceive;
    /**
     * The orders this receipt applies to; the list may hold subclasses of OweOrderReceiveOrder.
     */
    private List<? extends OweOrderReceiveOrder> oweOrderReceiveOrders;

    public SaveOweOrderReceiveAsyncTask(Context context, OweOrderReceive oweOrderReceive,
                                        List<? extends OweOrderReceiveOrder> oweOrderReceiveOrders) {
        super(context);
        this.oweOrderReceive = oweOrderReceive;
        this.oweOrderReceiveOrders = oweOrderReceiveOrders;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;
        // 初始化DAO
        OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);

        try {
            // 保存欠款收款单
            dao.save(oweOrderReceive, oweOrderReceiveOrders);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving oweOrderReceive.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving oweOrderReceive.", e);
            // getErrorStatus in the base class resolves the network status.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving oweOrderReceive.", e);
            // The catch-all keeps doInBackground from throwing.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
