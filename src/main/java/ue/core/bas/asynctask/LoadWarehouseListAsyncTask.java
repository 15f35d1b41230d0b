/*
 * Loads the warehouse list as strings from WarehouseDao, optionally narrowed by a delivery flag.
 * It wraps the list in a result, or returns an error status on failure.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadWarehouseListAsyncTaskResult;
import ue.core.bas.dao.WarehouseDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadWarehouseListAsyncTask extends BaseAsyncTask {

    /**
     * This is a Boolean rather than a boolean, so it stays null when the one-argument constructor
     * is used. That null is passed straight to findList.
     */
    private Boolean isDelivery;

    public LoadWarehouseListAsyncTask(Context context) {
        super(context);
    }

    public LoadWarehouseListAsyncTask(Context context, Boolean isDelivery) {
        super(context);
        this.isDelivery = isDelivery;
    }

    @Override
    protected LoadWarehouseListAsyncTaskResult doInBackground(Void... params) {
        WarehouseDao dao = getDao(WarehouseDao.class);
        try {
            // Database failures map to ERROR_DB and everything else maps to ERROR.
            List<String> warehouseList = dao.findList(isDelivery);
            return new LoadWarehouseListAsyncTaskResult(warehouseList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading warehouse.", e);
            return new LoadWarehouseListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading warehouse.", e);
            return new LoadWarehouseListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
