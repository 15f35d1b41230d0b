/*
 * Saves one customer in the background and reports the outcome as an AsyncTaskResult. The
 * constructor keeps the customer, doInBackground forwards to saveCustomer, and that method gets a
 * CustomerDao from the base class and calls save once. A duplicate is checked first and its
 * message is taken from the exception's getExistence. Database, network and any other errors
 * follow as separate statuses.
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

public final class SaveCustomerAsyncTask extends BaseAsyncTask {

    /**
     * Customer supplied by the caller; given unchanged to the DAO.
     */
    private Customer                        customer;

    @Override
    protected Object doInBackground(Object... args) {
        return saveCustomer((Void[]) args);
    }

    public SaveCustomerAsyncTask(Context context, Customer customer) {
        super(context);
        this.customer = customer;
    }

    protected AsyncTaskResult saveCustomer(Void... args) {
        CustomerDao dao = getDao(CustomerDao.class);
        AsyncTaskResult result;
        try {
            dao.save(customer);
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when saving customer.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // The message set here comes from getExistence, not getMessage, so the caller receives
            // whatever that method reports about the existing entry.
            result.setMessage(e.getExistence());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving customer.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving customer.", e);
            // The base class's getErrorStatus derives this status from the network exception.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving customer.", e);
            // The catch-all comes last so the specific handlers above still receive their
            // exceptions.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
