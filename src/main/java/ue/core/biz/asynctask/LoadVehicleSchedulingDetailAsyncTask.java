/*
 * Loads one vehicle scheduling record and its orders in the background.
 * loadVehicleSchedulingDetail makes two DAO calls with the same id, first for the record and then
 * for its order list, and puts both into one result. Any exception from either call becomes a
 * result that holds only a status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadVehicleSchedulingDetailAsyncTaskResult;
import ue.core.biz.dao.VehicleSchedulingDao;
import ue.core.biz.vo.OrderVo;
import ue.core.biz.vo.VehicleSchedulingVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 读取车次明细异步任务。
 */
public final class LoadVehicleSchedulingDetailAsyncTask extends BaseAsyncTask<LoadVehicleSchedulingDetailAsyncTaskResult> {
    /**
     * The single key for both lookups, stored as given and not checked for null or empty.
     */
    private String vehicleSchedulingId;

    public LoadVehicleSchedulingDetailAsyncTask(Context context, String vehicleSchedulingId) {
        super(context);
        this.vehicleSchedulingId = vehicleSchedulingId;
    }

    protected LoadVehicleSchedulingDetailAsyncTaskResult loadVehicleSchedulingDetail(Void... params) {
        VehicleSchedulingDao dao = getDao(VehicleSchedulingDao.class);
        LoadVehicleSchedulingDetailAsyncTaskResult result;
        try {
            // The record is fetched before the order list. If findOrderList then throws, the
            // fetched record is dropped and the result carries only the error status.
            VehicleSchedulingVo vo = dao.find(vehicleSchedulingId);
            List<OrderVo> list = dao.findOrderList(vehicleSchedulingId);
            // The result is built only after both calls return, so a successful result holds what
            // both of them returned.
            result = new LoadVehicleSchedulingDetailAsyncTaskResult(vo, list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading vehicleScheduling detail.", e);
            result = new LoadVehicleSchedulingDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            // A network failure in either call is mapped through getErrorStatus. Database failures
            // give ERROR_DB, and all other failures give ERROR.
            LogUtils.e("Encountered a network error when loading vehicleScheduling detail.", e);
            result = new LoadVehicleSchedulingDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading vehicleScheduling detail.", e);
            result = new LoadVehicleSchedulingDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Params are ignored; the detail load takes its id from the constructor.
        return loadVehicleSchedulingDetail();
    }
}
