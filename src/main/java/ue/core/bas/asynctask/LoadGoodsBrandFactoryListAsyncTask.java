/*
 * Loads the list of goods brand factory names through GoodsDao.findGoodsBrandFactoryList and needs
 * no input beyond the context. The strings are wrapped in a result object. Each failure is logged
 * first: a database error becomes ERROR_DB, an HttpException becomes the status from
 * getErrorStatus, and any other exception becomes ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsBrandFactoryListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 商品品牌工厂列表加载异步任务
 */
public final class LoadGoodsBrandFactoryListAsyncTask extends BaseAsyncTask {

    public LoadGoodsBrandFactoryListAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast needs the runtime argument array to be a Void[] or null.
        return loadGoodsBrandFactoryList((Void[]) params);
    }

    protected LoadGoodsBrandFactoryListAsyncTaskResult loadGoodsBrandFactoryList(Void... parameters) {
        LoadGoodsBrandFactoryListAsyncTaskResult result;
        GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            List<String> brandFactories = goodsDao.findGoodsBrandFactoryList();
            result = new LoadGoodsBrandFactoryListAsyncTaskResult(brandFactories);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods brand factory.", e);
            result = new LoadGoodsBrandFactoryListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            // HttpException must be caught before Exception, because Java rejects a subclass catch
            // placed after its superclass.
            LogUtils.e("Encountered a network error when loading goods brand factory.", e);
            result = new LoadGoodsBrandFactoryListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods brand factory.", e);
            result = new LoadGoodsBrandFactoryListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
