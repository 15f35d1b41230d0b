/*
 * Fetches the list of goods price category names from GoodsPriceDao on a background thread. It
 * returns them, or a failure status, inside a LoadGoodsPriceCategoryListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryListAsyncTaskResult;
import ue.core.bas.dao.GoodsPriceDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadGoodsPriceCategoryListAsyncTask extends BaseAsyncTask {

    /**
     * Only a context is needed, because findGoodsPriceCategoryList takes no arguments and so each
     * run asks for the whole list.
     */
    public LoadGoodsPriceCategoryListAsyncTask(Context context){
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadGoodsPriceCategoryList((Void[]) objects);
    }

    protected LoadGoodsPriceCategoryListAsyncTaskResult loadGoodsPriceCategoryList(Void... params) {
        GoodsPriceDao goodsPriceDao = getDao(GoodsPriceDao.class);
        LoadGoodsPriceCategoryListAsyncTaskResult result;

        // The DAO is looked up before this try, so the error mapping covers only the query and the
        // result construction. A database error becomes ERROR_DB and anything else becomes ERROR.
        try {
            List<String> categoryList = goodsPriceDao.findGoodsPriceCategoryList();
            result = new LoadGoodsPriceCategoryListAsyncTaskResult(categoryList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading goods price category.", ex);
            result = new LoadGoodsPriceCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading goods price category.", ex);
            result = new LoadGoodsPriceCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
