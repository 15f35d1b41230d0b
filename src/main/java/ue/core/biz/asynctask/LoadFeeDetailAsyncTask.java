/*
 * Loads a single fee's details by id in the background. doInBackground calls loadFeeDetail, which
 * asks FeeDao.find for a FeeVo under the id given at construction. It wraps that FeeVo, or an
 * error status, in a LoadFeeDetailAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadFeeDetailAsyncTaskResult;
import ue.core.biz.dao.FeeDao;
import ue.core.biz.vo.FeeVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载费用详情的AsyncTask。
 */
public final class LoadFeeDetailAsyncTask extends BaseAsyncTask<LoadFeeDetailAsyncTaskResult>
{
    /**
     * Id of the fee to load; set once in the constructor and not checked for null or empty.
     */
    private String feeId;

    @Override
    protected Object doInBackground(Object... params)
    {
        // Params are ignored; the id comes from the constructor.
        return loadFeeDetail();
    }

    public LoadFeeDetailAsyncTask(Context context, String feeId)
    {
        super(context);

        this.feeId = feeId;
    }

    protected LoadFeeDetailAsyncTaskResult loadFeeDetail(Void... ps)
    {
        FeeDao feeDao = getDao(FeeDao.class);

        LoadFeeDetailAsyncTaskResult result;

        try
        {
            // The found FeeVo is wrapped as returned; the task itself does not test for a missing
            // fee.
            FeeVo po = feeDao.find(feeId);
            result = new LoadFeeDetailAsyncTaskResult(po);
        }
        catch (DbException e)
        {
            LogUtils.e("Encountered a db error when loading fee.", e);
            result = new LoadFeeDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e)
        {
            LogUtils.e("Encountered a network error when loading fee.", e);
            // Network failure status comes from getErrorStatus, while a db failure maps to
            // ERROR_DB and anything else to ERROR.
            result = new LoadFeeDetailAsyncTaskResult(getErrorStatus(e));
        }
        catch (Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading fee.", e);
            result = new LoadFeeDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
