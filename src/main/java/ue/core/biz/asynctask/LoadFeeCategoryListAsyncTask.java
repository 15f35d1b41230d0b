/*
 * Fetches the list of fee category strings in the background. doInBackground calls
 * loadFeeCategories, which queries FeeDao.findFeeCategoryList with no filters or paging. It wraps
 * the list, or an error status on failure, in a LoadFeeCategoryListAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadFeeCategoryListAsyncTaskResult;
import ue.core.biz.dao.FeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载费用类别列表的AsyncTask。
 */
public final class LoadFeeCategoryListAsyncTask extends BaseAsyncTask<LoadFeeCategoryListAsyncTaskResult>
{
    @Override
    protected Object doInBackground(Object... params)
    {
        // Params are ignored; the query takes no inputs.
        return loadFeeCategories();
    }

    /**
     * Only the context is needed; the task carries no query state.
     */
    public LoadFeeCategoryListAsyncTask(Context context)
    {
        super(context);
    }

    protected LoadFeeCategoryListAsyncTaskResult loadFeeCategories(Void... ps)
    {
        FeeDao feeDao = getDao(FeeDao.class);

        LoadFeeCategoryListAsyncTaskResult result;

        try
        {
            // The list the DAO returns is passed through as is.
            List<String> feeCategories = feeDao.findFeeCategoryList();
            result = new LoadFeeCategoryListAsyncTaskResult(feeCategories);
        }
        catch (DbException e)
        {
            LogUtils.e("Encountered a db error when loading fee category.", e);
            // Each failure still returns a new result object carrying a status instead of a list,
            // so this method never returns null.
            result = new LoadFeeCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e)
        {
            LogUtils.e("Encountered a network error when loading fee category.", e);
            result = new LoadFeeCategoryListAsyncTaskResult(getErrorStatus(e));
        }
        catch (Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading fee category.", e);
            // The generic clause stays last so the more specific clauses above remain reachable.
            result = new LoadFeeCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
