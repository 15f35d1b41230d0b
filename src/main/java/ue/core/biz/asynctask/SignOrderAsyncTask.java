/*
 * Marks an order as signed through OrderDao and wraps the outcome in an AsyncTaskResult. The two
 * constructors decide which DAO overload runs. The two-argument form leaves imageUrl null, and
 * signOrder passes the image URL only when it is non-empty. Failures are split into database,
 * network, dirty-data and generic statuses.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class SignOrderAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private String orderNo;
    /**
     * Null when the two-argument constructor is used.
     */
    private String imageUrl;

    @Override
    protected Object doInBackground(Object[] params) {
        return signOrder();
    }

    public SignOrderAsyncTask(Context context, String orderNo) {
        super(context);
        this.orderNo = orderNo;
    }

    public SignOrderAsyncTask(Context context, String orderNo, String imageUrl) {
        super(context);
        this.orderNo = orderNo;
        this.imageUrl = imageUrl;
    }

    protected AsyncTaskResult signOrder(Void... none) {
        AsyncTaskResult result;
        OrderDao orderDao = getDao(OrderDao.class);

        try {
            // isNotEmpty treats both null and "" as empty. An image URL of "" therefore falls back
            // to sign(orderNo), exactly like the constructor without one.
            if (StringUtils.isNotEmpty(imageUrl)) {
                orderDao.sign(orderNo, imageUrl);
            } else {
                orderDao.sign(orderNo);
            }
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when signing order.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when signing order.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when signing order.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only the dirty-data failure forwards the exception message to the caller; the other
            // branches report a bare status.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when signing order.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }
}
