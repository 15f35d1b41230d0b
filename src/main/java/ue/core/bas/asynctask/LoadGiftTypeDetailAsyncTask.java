/*
 * Finds one gift type by the code passed to the constructor and returns it, or a failure status,
 * in a LoadGiftTypeDetailAsyncTaskResult. Database errors become ERROR_DB and any other exception
 * becomes ERROR, each logged first.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadGiftTypeDetailAsyncTaskResult;
import ue.core.bas.dao.GiftTypeDao;
import ue.core.bas.entity.GiftType;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadGiftTypeDetailAsyncTask extends BaseAsyncTask {

    /**
     * The lookup code, held for the task's lifetime and passed to find unchanged.
     */
    private String giftTypeCode;

    public LoadGiftTypeDetailAsyncTask(Context context, String giftTypeCode) {
        super(context);

        this.giftTypeCode = giftTypeCode;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadGiftType((Void[]) params);
    }

    protected LoadGiftTypeDetailAsyncTaskResult loadGiftType(Void... params) {
        GiftTypeDao giftTypeDao = getDao(GiftTypeDao.class);
        LoadGiftTypeDetailAsyncTaskResult result = null;

        try {
            // The entity from find is wrapped unchanged; the result does not check whether a gift
            // type was found.
            GiftType giftType = giftTypeDao.find(giftTypeCode);

            result = new LoadGiftTypeDetailAsyncTaskResult(giftType);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading giftType.", e);

            result = new LoadGiftTypeDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading giftType.", e);

            result = new LoadGiftTypeDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
