/*
 * Loads one owe-order receive record and its related order rows by receive ID on a background
 * thread. The constructor stores the ID, and loadOweOrderReceiveOrder reads it when doInBackground
 * calls it. The header and rows come back together in one result, or an error status comes back in
 * their place.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOweOrderReceiveOrderAsyncTaskResult;
import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.biz.vo.OweOrderReceiveOrderVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadOweOrderReceiveOrderAsyncTask extends BaseAsyncTask<LoadOweOrderReceiveOrderAsyncTaskResult> {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOweOrderReceiveOrder();
    }

    private String receiveId;

    /**
     * 查询 OweOrderReceive 详情
     *
     * @param receiveId OweOrderReceive ID
     */
    public LoadOweOrderReceiveOrderAsyncTask(Context context, String receiveId) {
        super(context);
        this.receiveId = receiveId;
    }

    /**
     * Makes two DAO calls with the same ID: find for the header, then findOweOrderReceiveOrderList
     * for the rows. If either call throws, no partial data is returned. The type of the exception
     * picks ERROR_DB, the getErrorStatus value or ERROR, and the error is logged.
     */
    protected LoadOweOrderReceiveOrderAsyncTaskResult loadOweOrderReceiveOrder(Void... params) {
        final OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);

        try {
            OweOrderReceive oweOrderReceive = dao.find(receiveId);
            List<OweOrderReceiveOrderVo> oweOrderReceiveOrderVos = dao.findOweOrderReceiveOrderList(receiveId);
            return new LoadOweOrderReceiveOrderAsyncTaskResult(oweOrderReceive, oweOrderReceiveOrderVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading OweOrderReceive detail.", e);
            return new LoadOweOrderReceiveOrderAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading OweOrderReceive detail.", e);
            return new LoadOweOrderReceiveOrderAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading OweOrderReceive detail.", e);
            return new LoadOweOrderReceiveOrderAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
