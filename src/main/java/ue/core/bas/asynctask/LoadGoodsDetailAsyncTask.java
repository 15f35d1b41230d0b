/*
 * Loads the full record of one goods item by UID through GoodsDao.find and wraps the GoodsVo in a
 * result object. The UID is set once in the constructor. A DbException is logged and reported as
 * ERROR_DB, and any other exception as ERROR, so no Exception reaches the caller.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import ue.core.bas.asynctask.result.LoadGoodsDetailAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 商品详情加载异步任务
 */
public final class LoadGoodsDetailAsyncTask extends BaseAsyncTask {

    private String goodsUid;

    public LoadGoodsDetailAsyncTask(Context context, String goodsUid) {
        super(context);
        this.goodsUid = goodsUid;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The cast needs a Void[] or null argument array.
        return loadGoodsDetail((Void[]) params);
    }

    protected LoadGoodsDetailAsyncTaskResult loadGoodsDetail(Void... parameters) {
        LoadGoodsDetailAsyncTaskResult result;
        GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            // Whatever find returns, null included, goes into the result without a check.
            GoodsVo goods = goodsDao.find(goodsUid);
            result = new LoadGoodsDetailAsyncTaskResult(goods);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods.", e);
            result = new LoadGoodsDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods.", e);
            result = new LoadGoodsDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
