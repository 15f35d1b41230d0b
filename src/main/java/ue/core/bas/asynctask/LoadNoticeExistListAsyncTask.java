/*
 * Looks up a single string from NoticeExistDao in the background for a given key and
 * NoticeExist.Type, and returns it in a LoadNoticeExistListAsyncTaskResult. Both lookup arguments
 * are fixed at construction.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadNoticeExistListAsyncTaskResult;
import ue.core.bas.dao.NoticeExistDao;
import ue.core.bas.entity.NoticeExist;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadNoticeExistListAsyncTask extends BaseAsyncTask {

	private String key;
	private NoticeExist.Type type;

	@Override
    protected Object doInBackground(Object[] params) {
		return loadNoticeExistList((Void[]) params);
	}

	public LoadNoticeExistListAsyncTask(Context context, String key, NoticeExist.Type type) {
        super(context);
        this.key = key;
        this.type = type;
    }
	
	/**
	 * Failures are logged and mapped to ERROR_DB for a DbException or ERROR for anything else, so
	 * the caller reads the outcome from the result's status instead of catching exceptions.
	 */
	protected LoadNoticeExistListAsyncTaskResult loadNoticeExistList(Void... params) {
        NoticeExistDao noticeExistDao = getDao(NoticeExistDao.class);

        LoadNoticeExistListAsyncTaskResult result;

        try {
            // key and type are passed on as given, with no null check in this task.
            String exist = noticeExistDao.find(key, type);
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
