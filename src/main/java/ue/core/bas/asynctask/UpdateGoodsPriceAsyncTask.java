/*
 * Stores a goods price through GoodsPriceDao and returns an AsyncTaskResult. Whether the price has
 * an id decides between save and update. A dirty-data conflict also makes a call to
 * SyncService.sync with four names, and each failure type is then reported with its own status.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsPriceDao;
import ue.core.bas.entity.GoodsPrice;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.SyncService;

/**
 * 更新商品价格异步任务.
 * 
 */
public final class UpdateGoodsPriceAsyncTask extends BaseAsyncTask {

    /** 商品价格 */
    private GoodsPrice price;

    public UpdateGoodsPriceAsyncTask(Context context, GoodsPrice price) {
        super(context);
        this.price = price;
    }

    protected AsyncTaskResult runUpdate(Void... params) {
        GoodsPriceDao priceDao = getDao(GoodsPriceDao.class);

        AsyncTaskResult result;

        try {
            // A null id sends the price to save, and any non-null id sends it to update. A caller
            // must leave the id null to create a new price.
            if (price.getId() == null) {
                priceDao.save(price);
            } else {
                priceDao.update(price);
            }

            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating goods price.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating goods price.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            // The sync runs before the result is built and inside the catch block. An exception it
            // throws therefore leaves runUpdate instead of becoming a result.
            SyncService.sync(context, "bas_goods_price", "bas_goods_history_price", "bas_goods",
                "biz_goods_inout");

            LogUtils.e("Encountered a update dirty error when updating goods price.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (SyncException e) {
            LogUtils.e("Encountered an unknown error when updating goods price.", e);
            result = AsyncTaskResult.error();
            // A SyncException maps to the generic error status but keeps its text, unlike the
            // catch-all below.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating goods price.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return runUpdate(params);
    }
}
