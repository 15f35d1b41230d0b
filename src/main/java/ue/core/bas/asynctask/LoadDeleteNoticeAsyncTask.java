/*
 * Deletes a notice record, identified by a key and a NoticeExist.Type, through DeleteNoticeDao on
 * a background thread. It returns the id given back by the DAO in a
 * LoadNoticeExistListAsyncTaskResult. A DbException becomes ERROR_DB and any other exception
 * becomes ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadNoticeExistListAsyncTaskResult;
import ue.core.bas.dao.DeleteNoticeDao;
import ue.core.bas.entity.NoticeExist;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadDeleteNoticeAsyncTask extends BaseAsyncTask {
    private String key;
    private NoticeExist.Type type;

    /**
     * Key and type are stored as given and used only by the delete call.
     */
    public LoadDeleteNoticeAsyncTask(Context context, String key, NoticeExist.Type type) {
        super(context);
        this.key = key;
        this.type = type;
    }

    @Override
    protected LoadNoticeExistListAsyncTaskResult doInBackground(Void... params) {
        DeleteNoticeDao dao = getDao(DeleteNoticeDao.class);
        LoadNoticeExistListAsyncTaskResult result;
        try {
            // The id returned by the DAO, null included, is passed into the result unchanged.
            String id = dao.delete(key, type);
            result = new LoadNoticeExistListAsyncTaskResult(id);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading goods brand.", ex);
            result = new LoadNoticeExistListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading goods brand.", ex);
            result = new LoadNoticeExistListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
