/*
 * Loads the goods categories for one category UID through GoodsDao.findGoodsCategoryList and wraps
 * them in a result object. The UID is fixed at construction and passed to the DAO as it is, null
 * included. A DbException becomes ERROR_DB and any other exception becomes ERROR, each logged
 * first, so the caller checks the result status instead of catching.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadGoodsCategoryListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.GoodsCategory;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 商品类别列表加载异步任务
 */
public final class LoadGoodsCategoryListAsyncTask extends BaseAsyncTask {

    private String categoryUid;

    /**
     * @param categoryUid 商品类别UID
     */
    public LoadGoodsCategoryListAsyncTask(Context context, String categoryUid) {
        super(context);
        this.categoryUid = categoryUid;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast requires a Void[] or null argument array.
        return loadGoodsCategoryList((Void[]) params);
    }

    protected LoadGoodsCategoryListAsyncTaskResult loadGoodsCategoryList(Void... parameters) {
        LoadGoodsCategoryListAsyncTaskResult result;
        GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            List<GoodsCategory> goodsCategories = goodsDao.findGoodsCategoryList(categoryUid);
            result = new LoadGoodsCategoryListAsyncTaskResult(goodsCategories);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods category.", e);
            result = new LoadGoodsCategoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // Network failures have no status of their own here and end as ERROR.
            LogUtils.e("Encountered an unknown error when loading goods category.", e);
            result = new LoadGoodsCategoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
