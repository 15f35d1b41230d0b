/*
 * Saves an edited supplier through SupplierDao and returns an AsyncTaskResult naming the outcome.
 * runUpdate makes a single DAO call and maps database, network, already-exists and other failures
 * to distinct statuses.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.SupplierDao;
import ue.core.bas.entity.Supplier;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 修改供应商异步任务.
 * 
 */
public class UpdateSupplierAsyncTask extends BaseAsyncTask {

    /** 供应商 */
    private Supplier supplier;

    public UpdateSupplierAsyncTask(Context context, Supplier supplier) {
        super(context);

        this.supplier = supplier;
    }

    protected AsyncTaskResult runUpdate(Void... params) {
        SupplierDao supplierDao = getDao(SupplierDao.class);

        AsyncTaskResult result;

        try {
            supplierDao.update(supplier);
            // Success is reported only if the update returns without throwing.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating supplier.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating supplier.", e);
            // The status comes from getErrorStatus, which is handed the exception, rather than
            // from a fixed network status.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when updating supplier.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // Only the already-exists branch keeps the exception text.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating supplier.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        // Forwards to runUpdate, which ignores the parameters.
        return runUpdate(params);
    }
}
