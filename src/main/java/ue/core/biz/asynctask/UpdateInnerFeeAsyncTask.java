/*
 * Updates an InnerFee through InnerFeeDao and reports the outcome as an AsyncTaskResult.
 * doInBackground ignores its params and calls updateInnerFee. Database, network and dirty-data
 * exceptions each get their own status, and any other Exception maps to a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerFeeDao;
import ue.core.biz.entity.InnerFee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class UpdateInnerFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private InnerFee innerFee;

    @Override
    protected Object doInBackground(Object[] params) {
        return updateInnerFee();
    }

    public UpdateInnerFeeAsyncTask(Context context, InnerFee innerFee) {
        super(context);
        this.innerFee = innerFee;
    }

    /**
     * The vararg parameter is not read; the fee comes from the field set in the constructor.
     */
    protected AsyncTaskResult updateInnerFee(Void... none) {
        AsyncTaskResult result;
        InnerFeeDao innerFeeDao = getDao(InnerFeeDao.class);

        try {
            innerFeeDao.update(innerFee);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating innerFee.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating innerFee.", e);
            // Unlike the other branches, this status is computed from the exception by
            // getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating innerFee.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only dirty-data failures carry the exception message back to the caller.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating innerFee.", e);
            // Catch-all for any remaining Exception; it must stay last for the specific catches to
            // compile.
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
