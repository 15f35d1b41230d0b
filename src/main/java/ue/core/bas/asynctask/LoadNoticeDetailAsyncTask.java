/*
 * Loads one notice in the background and chooses the DAO lookup by notice type: the system type
 * uses NoticeDao.find and the enterprise type uses findEnterprise, both with the notice id. The
 * result wraps the notice, or an error status derived from the failure.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadNoticeDetailAsyncTaskResult;
import ue.core.bas.dao.NoticeDao;
import ue.core.bas.entity.Notice;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadNoticeDetailAsyncTask extends BaseAsyncTask {
	/**
	 * The two recognised notice type strings; callers pass one of them as noticeType.
	 */
	public static String NOTICE_TYPE_SYSTEM = "system";
	public static String NOTICE_TYPE_ENTERPRISE = "enterprise";

	private String noticeType;
    private String noticeId;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadNoticeDetail((Void[]) params);
    }

    public LoadNoticeDetailAsyncTask(Context context, String noticeType, String noticeId) {
        super(context);

        this.noticeType = noticeType;
        this.noticeId = noticeId;
    }

    protected LoadNoticeDetailAsyncTaskResult loadNoticeDetail(Void... params) {
        NoticeDao noticeDao = getDao(NoticeDao.class);

        LoadNoticeDetailAsyncTaskResult result;

        try {
			Notice notice = null;

			// If noticeType matches neither constant, no query runs and the result wraps a null
			// notice rather than an error. A null noticeType also falls through without throwing,
			// because equals is called on the constant.
			if (NOTICE_TYPE_SYSTEM.equals(noticeType)) {
				notice = noticeDao.find(noticeId);
			} else if (NOTICE_TYPE_ENTERPRISE.equals(noticeType)) {
				notice = noticeDao.findEnterprise(noticeId);
			}

			result = new LoadNoticeDetailAsyncTaskResult(notice);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading notice.", e);

            result = new LoadNoticeDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading notice.", e);

            // HTTP failures take their status from getErrorStatus rather than a fixed network
            // code.
            result = new LoadNoticeDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading notice.", e);
            result = new LoadNoticeDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
