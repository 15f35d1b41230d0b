package ue.core.common.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.HttpUtils;

/**
 * 异步任务基类。统一规范并提供公共方法。
 */
public abstract class BaseAsyncTask<Result extends AsyncTaskResult> extends DaoAsyncTask {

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

    /**
     * Tasks declare their work either as doInBackground(Object...) or as doInBackground(Void...).
     * The first kind overrides this method; for the second kind this method runs theirs.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return doInBackground(new Void[0]);
    }

    /**
     * The work of a task that takes no parameters; see {@link #doInBackground(Object...)}.
     */
    protected Result doInBackground(Void... params) {
        return null;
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
