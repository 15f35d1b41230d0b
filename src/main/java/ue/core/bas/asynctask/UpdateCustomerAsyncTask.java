/*
 * Updates one customer in the background and reports the outcome as an AsyncTaskResult. The
 * constructor stores the customer and a force flag, doInBackground forwards to updateCustomer, and
 * that method gets a CustomerDao from the base class and calls update with both. If the DAO
 * reports stale data, the task starts a sync of "bas_customer" before building the result.
 * Duplicates, database, network, sync and other failures are logged and mapped to their own
 * statuses.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Customer;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.SyncService;

public final class UpdateCustomerAsyncTask extends BaseAsyncTask {

    private Customer                        customer;

    /**
     * Passed to the DAO with the customer; the constructor always overwrites the initial false
     * with the caller's value.
     */
    private Boolean                         forceUpdate = false;

    @Override
    protected Object doInBackground(Object... args) {
        return updateCustomer((Void[]) args);
    }

    public UpdateCustomerAsyncTask(Context context, Customer customer, Boolean forceUpdate) {
        super(context);
        this.customer = customer;
        this.forceUpdate = forceUpdate;
    }

    protected AsyncTaskResult updateCustomer(Void... args) {
        CustomerDao dao = getDao(CustomerDao.class);
        AsyncTaskResult result;
        try {
            // Success means update returned without throwing.
            dao.update(customer, forceUpdate);
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when updating customer.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // The message comes from getExistence rather than getMessage, matching what the caller
            // gets when saving a customer.
            result.setMessage(e.getExistence());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating customer.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating customer.", e);
            // The base class's getErrorStatus turns the network exception into the status.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            // Starts a sync of customer data using the base class's context before the dirty-data
            // result is built.
            SyncService.sync(context, "bas_customer");
            LogUtils.e("Encountered a update dirty error when updating customer.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The exception message is kept so the caller can explain why the update was refused.
            result.setMessage(e.getMessage());
        } catch (SyncException e) {
            LogUtils.e("Encountered an unknown error when updating customer.", e);
            // A sync failure gives the generic error status but, unlike the catch-all, keeps the
            // exception message.
            result = AsyncTaskResult.error();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating customer.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
