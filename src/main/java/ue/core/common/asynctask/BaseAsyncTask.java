package ue.core.common.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.HttpException;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.dao.BaseDao;
import ue.core.common.util.DaoUtils;
import ue.core.common.util.HttpUtils;

/**
 * 异步任务基类。统一规范并提供公共方法。
 */
public abstract class BaseAsyncTask<Result extends AsyncTaskResult> extends AsyncTask {

    /**
     * Always the application context once set, so a task that outlives its screen does not hold an
     * activity.
     */
    protected Context context;
    /**
     * Raw type; a callback of the wrong result type fails with a cast error only when it runs.
     */
    protected AsyncTaskCallback callback;

    /**
     * Leaves context null, so onPreExecute cancels the task before any background work.
     */
    protected BaseAsyncTask() {
        // 不允许直接new
    }

    /**
     * A null context is kept as null and the task cancels itself when executed.
     */
    protected BaseAsyncTask(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    @Override
    protected void onPreExecute() {
        // Without a context, DAOs cannot be obtained, so the task is stopped up front.
        if (context == null) {
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // Unchecked cast: doInBackground must return a Result, or the callback throws
        // ClassCastException.
        deliverResult((Result) result);
    }

    /**
     * 完整的run结束后，将结果回传给调用者
     */
    protected void deliverResult(Result result) {
        // With no callback set, the result is dropped.
        if (callback != null) {
            callback.action(result);
        }
    }

    public void setAsyncTaskCallback(AsyncTaskCallback callback) {
        this.callback = callback;
    }

    protected <T extends BaseDao> T getDao(Class<T> daoClass) {
        return DaoUtils.getInstance(context, daoClass);
    }

    /**
     * Any HttpException maps to a network error unless it is recognised as an unauthenticated
     * call.
     */
    protected int getErrorStatus(HttpException e) {
        int status = AsyncTaskResult.ERROR_NETWORK;
        if (HttpUtils.isUnauthenticatedHttpException(e)) {
            status = AsyncTaskResult.ERROR_UNAUTHENTICATED_API;
        }
        return status;
    }

}
