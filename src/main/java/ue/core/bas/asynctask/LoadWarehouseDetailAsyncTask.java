/*
 * Loads a single warehouse by id and wraps it in a result, or returns a status-only result when
 * the lookup throws.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadWarehouseDetailAsyncTaskResult;
import ue.core.bas.dao.WarehouseDao;
import ue.core.bas.entity.Warehouse;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadWarehouseDetailAsyncTask extends BaseAsyncTask {
    private String warehouseId;

    public LoadWarehouseDetailAsyncTask(Context context, String warehouseId) {
        super(context);
        this.warehouseId = warehouseId;
    }

    @Override
    protected LoadWarehouseDetailAsyncTaskResult doInBackground(Void... params) {
        WarehouseDao dao = getDao(WarehouseDao.class);
        try {
            // Whatever find returns, null included, is passed to the result without a check.
            Warehouse warehouse = dao.find(warehouseId);
            return new LoadWarehouseDetailAsyncTaskResult(warehouse);
        } catch (DbException e) {
            // Database failures report ERROR_DB. Any other exception reports ERROR, because there
            // is no separate HttpException handler.
            LogUtils.e("Encountered a db error when loading settlement.", e);
            return new LoadWarehouseDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading settlement.", e);
            return new LoadWarehouseDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
