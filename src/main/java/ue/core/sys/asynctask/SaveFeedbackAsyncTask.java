/*
 * Saves one feedback record through FeedbackDao on a background thread and reports only a status.
 * FeedbackDao sets the user and empties-to-null on this same Feedback object before sending, so
 * the caller's instance is changed by the save.
 */
package ue.core.sys.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.sys.dao.FeedbackDao;
import ue.core.sys.entity.Feedback;

/**
 * 反馈信息保存任务
 *
 */
public final class SaveFeedbackAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    /**
     * Feedback to save; it must not be null, because FeedbackDao checks it before saving.
     */
    private Feedback feedback;

    public SaveFeedbackAsyncTask(Context context, Feedback feedback) {
        super(context);
        this.feedback = feedback;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        FeedbackDao feedbackDao = getDao(FeedbackDao.class);
        AsyncTaskResult result = null;

        try {
            feedbackDao.save(feedback);

            // Reached only when save returns without throwing.
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving supplier.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving supplier.", e);
            // The status is derived from the HTTP exception rather than fixed, unlike the other
            // two branches.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving supplier.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
