/*
 * Loads one goods price category by its code in the background through GoodsPriceCategoryDao.find.
 * It wraps the entity, or an error status, in a LoadGoodsPriceCategoryDetailAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadGoodsPriceCategoryDetailAsyncTaskResult;
import ue.core.bas.dao.GoodsPriceCategoryDao;
import ue.core.bas.entity.GoodsPriceCategory;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 载入商品价格分类详情异步任务
 */
public final class LoadGoodsPriceCategoryDetailAsyncTask extends BaseAsyncTask {
    /**
     * This is the only key passed to find. Whatever the DAO returns for it, null included, is
     * wrapped as the result's data without any check.
     */
    private String categoryCode;

    public LoadGoodsPriceCategoryDetailAsyncTask(Context context, String categoryCode) {
        super(context);
        this.categoryCode = categoryCode;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadGoodsPriceCategoryDetail((Void[]) objects);
    }

    protected LoadGoodsPriceCategoryDetailAsyncTaskResult loadGoodsPriceCategoryDetail(Void... params) {
        GoodsPriceCategoryDao goodsPriceCategoryDao = this.getDao(GoodsPriceCategoryDao.class);
        LoadGoodsPriceCategoryDetailAsyncTaskResult result;

        // There is no HttpException branch here. A database failure maps to ERROR_DB, and every
        // other exception falls into the generic ERROR status.
        try {
            GoodsPriceCategory goodsPriceCategory = goodsPriceCategoryDao.find(categoryCode);
            result = new LoadGoodsPriceCategoryDetailAsyncTaskResult(goodsPriceCategory);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading settlement.", ex);
            result = new LoadGoodsPriceCategoryDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading settlement.", ex);
            result = new LoadGoodsPriceCategoryDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
