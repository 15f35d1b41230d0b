/*
 * Updates a single fee through FeeDao and turns the outcome into an AsyncTaskResult.
 * doInBackground ignores its params and calls updateFee. That method catches database, network and
 * dirty-data failures separately and maps any other Exception to a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.FeeDao;
import ue.core.biz.entity.Fee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class UpdateFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private Fee fee;

    @Override
    protected Object doInBackground(Object[] params) {
        return updateFee();
    }

    public UpdateFeeAsyncTask(Context context, Fee fee) {
        super(context);
        this.fee = fee;
    }

    /**
     * Each catch assigns result, so every Exception from the DAO call becomes a returned status
     * instead of a thrown error.
     */
    protected AsyncTaskResult updateFee(Void... none) {
        AsyncTaskResult result;
        FeeDao feeDao = getDao(FeeDao.class);

        try {
            feeDao.update(fee);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating fee.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating fee.", e);
            // The status here is derived from the HttpException by getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating fee.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // Only the dirty-data case forwards the exception message.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating fee.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
