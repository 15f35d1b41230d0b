/*
 * Starts the delivery run named by vehicleSchedulingId through VehicleSchedulingDao.begin in the
 * background and returns an AsyncTaskResult. Both the database-error and the dirty-data branches
 * copy the exception message onto the result, so either can carry a reason to the caller. Network
 * failures get a status from getErrorStatus, and anything else becomes a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 开始配送异步任务
 */
public final class BeginVehicleSchedulingAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    // 配送记录id
    private String vehicleSchedulingId;

    @Override
    protected Object doInBackground(Object[] os) {
        // Task arguments are ignored; beginVehicleScheduling uses the id stored by the
        // constructor.
        return beginVehicleScheduling();
    }

    /**
     * 初始化配送开始异步任务
     *
     * @param context             上下文
     * @param vehicleSchedulingId 配送记录的id
     */
    public BeginVehicleSchedulingAsyncTask(Context context, String vehicleSchedulingId) {
        super(context);
        this.vehicleSchedulingId = vehicleSchedulingId;
    }

    /**
     * 开始配送
     *
     * @param params 不需要参数
     * @return 开始配送的结果
     */
    protected AsyncTaskResult beginVehicleScheduling(Void... params) {
        AsyncTaskResult result;
        VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
        try {
            dao.begin(this.vehicleSchedulingId);
            // Set only when begin returns without throwing.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when begining vehicleScheduling.", e);
            result = AsyncTaskResult.errorDb();
            // Here the database error's text is kept as well, so the caller can show it along with
            // the database-error status.
            result.setMessage(e.getMessage());
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when begining vehicleScheduling.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when begining vehicleScheduling.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when begining vehicleScheduling.", e);
            // The final catch makes sure every failure yields a result instead of an exception on
            // the background thread.
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
