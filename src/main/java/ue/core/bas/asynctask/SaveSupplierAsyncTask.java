/*
 * Saves one supplier in the background and reports the outcome as an AsyncTaskResult. The
 * constructor keeps the supplier, doInBackground forwards to saveSupplier, and that method gets a
 * SupplierDao from the base class and calls save once. Database, network, duplicate and any other
 * failures are logged and each turned into its own result status.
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

public class SaveSupplierAsyncTask extends BaseAsyncTask {

    /**
     * Supplier from the caller; given to the DAO without changes.
     */
    private Supplier                        supplier;

    @Override
    protected Object doInBackground(Object... args) {
        return saveSupplier((Void[]) args);
    }

    public SaveSupplierAsyncTask(Context context, Supplier supplier) {
        super(context);
        this.supplier = supplier;
    }

    protected AsyncTaskResult saveSupplier(Void... args) {
        SupplierDao dao = getDao(SupplierDao.class);
        AsyncTaskResult result;
        try {
            dao.save(supplier);
            // Success is reported only when save returns normally.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving supplier.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving supplier.", e);
            // The status comes from the base class's getErrorStatus, so it depends on the network
            // exception.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when saving supplier.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // A duplicate keeps the exception message on the result so the caller can show it.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving supplier.", e);
            // Any exception not handled above gives a plain error with no message.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
