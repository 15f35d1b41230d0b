/*
 * Fetches the list of inner fee category names through InnerFeeDao on a background thread, and
 * wraps the list or an error status in a result object. No filters, orders or paging are applied,
 * so the task needs only a context.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerFeeCategoryListAsyncTaskResult;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadInnerFeeCategoryListAsyncTask extends BaseAsyncTask<LoadInnerFeeCategoryListAsyncTaskResult> {

    public LoadInnerFeeCategoryListAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadInnerFeeCategoryList();
    }

    protected LoadInnerFeeCategoryListAsyncTaskResult loadInnerFeeCategoryList(Void... params) {
        InnerFeeDao dao = this.getDao(InnerFeeDao.class);

        LoadInnerFeeCategoryListAsyncTaskResult result;
        try {
            // The names arrive as plain strings and are wrapped without change.
            List<String> data = dao.findInnerFeeCategoryList();

            result = new LoadInnerFeeCategoryListAsyncTaskResult(data);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inner fee category.", e);
            result = new LoadInnerFeeCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inner fee category.", e);
            result = new LoadInnerFeeCategoryListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inner fee category.", e);
            result = new LoadInnerFeeCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
