/*
 * Reads the list of goods unit names from GoodsDao in the background. It returns them, or a
 * database or general error status, in a LoadGoodsUnitListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadGoodsUnitListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 载入商品单位列表异步任务
 */
public final class LoadGoodsUnitListAsyncTask extends BaseAsyncTask {

    /**
     * Only a context is needed, because findUnitList takes no arguments.
     */
    public LoadGoodsUnitListAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadGoodsUnitList((Void[]) objects);
    }

    protected LoadGoodsUnitListAsyncTaskResult loadGoodsUnitList(Void... params) {
        GoodsDao goodsDao = getDao(GoodsDao.class);
        LoadGoodsUnitListAsyncTaskResult result;

        // Only DbException is singled out, as ERROR_DB. Every other exception, including a network
        // one, collapses into ERROR.
        try {
            List<String> units = goodsDao.findUnitList();
            result = new LoadGoodsUnitListAsyncTaskResult(units);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading goods unit.", ex);
            result = new LoadGoodsUnitListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading goods unit.", ex);
            result = new LoadGoodsUnitListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
