/*
 * Loads the gift type names from GiftTypeDao and wraps them in a LoadGiftTypeListAsyncTaskResult,
 * with ERROR_DB or ERROR in place of the list when loading fails.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadGiftTypeListAsyncTaskResult;
import ue.core.bas.dao.GiftTypeDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadGiftTypeListAsyncTask extends BaseAsyncTask {

    public LoadGiftTypeListAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadGiftTypes((Void[]) params);
    }

    protected LoadGiftTypeListAsyncTaskResult loadGiftTypes(Void... params) {
        GiftTypeDao giftTypeDao = getDao(GiftTypeDao.class);
        LoadGiftTypeListAsyncTaskResult result = null;

        try {
            // findList is called with no filter or order, so the list's contents and sequence are
            // whatever the DAO returns.
            List<String> giftTypeNames = giftTypeDao.findList();
            result = new LoadGiftTypeListAsyncTaskResult(giftTypeNames);
        } catch (DbException e) {
            // Only database errors get their own status; no network failure is caught separately,
            // so anything else is reported as ERROR.
            LogUtils.e("Encountered a db error when loading giftType.", e);

            result = new LoadGiftTypeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading giftType.", e);

            result = new LoadGiftTypeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
