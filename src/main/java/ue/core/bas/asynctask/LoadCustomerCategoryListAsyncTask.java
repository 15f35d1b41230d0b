/*
 * Loads the list of customer categories through CustomerDao and wraps it, or a failure status, in
 * a LoadCustomerCategoryListAsyncTaskResult; doInBackground forwards to loadCustomerCategories,
 * which makes the single DAO call.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadCustomerCategoryListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 加载客户所有的分类{@link LoadCustomerCategoryListAsyncTask}
 */
public final class LoadCustomerCategoryListAsyncTask extends BaseAsyncTask
{

    /**
     * Takes no query input: the whole category list is requested, with no paging or filtering.
     */
    public LoadCustomerCategoryListAsyncTask(Context context)
    {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] objects)
    {
        // The params are passed on but never read.
        return this.loadCustomerCategories((Void[])objects);
    }

    /**
     * 加载所有的分类
     */
    protected LoadCustomerCategoryListAsyncTaskResult loadCustomerCategories(Void... params)
    {
        CustomerDao dao = this.getDao(CustomerDao.class);
        LoadCustomerCategoryListAsyncTaskResult asyncTaskResult;
        try
        {
            List<String> categories = dao.findCustomerCategoryList();
            asyncTaskResult = new LoadCustomerCategoryListAsyncTaskResult(categories);
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when loading customer category.", e);
            asyncTaskResult = new LoadCustomerCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch(Exception e)
        {
            // There is no separate network clause here, so any failure other than DbException gets
            // the generic error status.
            LogUtils.e("Encountered an unknown error when loading customer category.", e);
            asyncTaskResult = new LoadCustomerCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }

}
