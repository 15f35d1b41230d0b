/*
 * Updates an InnerPreReceipt through InnerPreReceiptDao and wraps the outcome in an
 * AsyncTaskResult. The constructor stores the entity, and doInBackground ignores its params and
 * calls updateInnerPreReceipt. Database, network and dirty-data exceptions are mapped to distinct
 * statuses, and any other Exception to a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class UpdateInnerPreReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private InnerPreReceipt innerPreReceipt;

    @Override
    protected Object doInBackground(Object[] params) {
        return updateInnerPreReceipt();
    }

    public UpdateInnerPreReceiptAsyncTask(Context context, InnerPreReceipt innerPreReceipt) {
        super(context);
        this.innerPreReceipt = innerPreReceipt;
    }

    /**
     * Each branch assigns result, so an Exception from the DAO is always turned into a status
     * rather than rethrown.
     */
    protected AsyncTaskResult updateInnerPreReceipt(Void... none) {
        AsyncTaskResult result;
        InnerPreReceiptDao innerPreReceiptDao = getDao(InnerPreReceiptDao.class);

        try {
            innerPreReceiptDao.update(innerPreReceipt);
            // Success is set only after update returns without throwing.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating innerPreReceipt.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating innerPreReceipt.", e);
            // The network status is derived from the HttpException by getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating innerPreReceipt.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The dirty-data branch is the only one that copies the exception message onto the
            // result.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating innerPreReceipt.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
