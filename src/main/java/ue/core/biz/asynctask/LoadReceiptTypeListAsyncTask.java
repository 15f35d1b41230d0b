/*
 * Loads the list of receipt types as strings in the background through ReceiptDao.findTypeList,
 * using the bossFlag given at construction, and wraps either the list or an error status in a
 * LoadReceiptTypeListAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadReceiptTypeListAsyncTaskResult;
import ue.core.biz.dao.ReceiptDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 收款类型列表异步任务。
 */
public final class LoadReceiptTypeListAsyncTask extends BaseAsyncTask<LoadReceiptTypeListAsyncTaskResult> {
    /**
     * The only input to the query, passed to findTypeList unchanged.
     */
    private Boolean bossFlag;

    public LoadReceiptTypeListAsyncTask(Context context, Boolean bossFlag) {
        super(context);
        this.bossFlag = bossFlag;
    }

    /**
     * A database failure maps to ERROR_DB, a network failure to the status from getErrorStatus,
     * and anything else to ERROR, so no exception from findTypeList reaches the caller.
     */
    protected LoadReceiptTypeListAsyncTaskResult loadReceiptTypeList(Void... params) {
        ReceiptDao dao = getDao(ReceiptDao.class);
        LoadReceiptTypeListAsyncTaskResult result;
        try {
            List<String> list = dao.findTypeList(bossFlag);
            result = new LoadReceiptTypeListAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt type.", e);
            result = new LoadReceiptTypeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt type.", e);
            result = new LoadReceiptTypeListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt type.", e);
            result = new LoadReceiptTypeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Params are not used, and the call passes no arguments.
        return loadReceiptTypeList();
    }
}
