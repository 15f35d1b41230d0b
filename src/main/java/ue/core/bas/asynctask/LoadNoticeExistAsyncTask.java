/*
 * Asks NoticeExistDao in the background for its single string value, with no arguments, and
 * returns it in a LoadNoticeExistListAsyncTaskResult. A DbException becomes ERROR_DB and any other
 * failure becomes ERROR; HTTP errors are not told apart.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadNoticeExistListAsyncTaskResult;
import ue.core.bas.dao.NoticeExistDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadNoticeExistAsyncTask extends BaseAsyncTask {

	@Override
    protected Object doInBackground(Object[] params) {
		return loadNoticeExist((Void[]) params);
	}

	/**
	 * Only the context is needed, because the lookup takes no parameters.
	 */
	public LoadNoticeExistAsyncTask(Context context) {
        super(context);
    }

	protected LoadNoticeExistListAsyncTaskResult loadNoticeExist(Void... params) {
        NoticeExistDao noticeExistDao = getDao(NoticeExistDao.class);

        LoadNoticeExistListAsyncTaskResult result;

        try {
            // The string is passed through unchanged; the task does not interpret it and leaves
            // its meaning to whoever reads the result.
            String exist = noticeExistDao.find();
            result = new LoadNoticeExistListAsyncTaskResult(exist);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods brand.", e);

            result = new LoadNoticeExistListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods brand.", e);
            result = new LoadNoticeExistListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
