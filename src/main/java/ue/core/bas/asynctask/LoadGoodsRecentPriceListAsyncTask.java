/*
 * Looks up recent prices for a set of goods and a customer id in the background. The constructor
 * stores the query values. loadGoodsRecentPriceList passes recentOnly, the goods ids and the
 * customer id to GoodsDao.findGoodsRecentPriceList. The returned list, or a status for a database,
 * HTTP or other failure, comes back in a LoadGoodsRecentPriceListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsRecentPriceListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsRecentPriceVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 载入商品近期价格异步任务
 */
public class LoadGoodsRecentPriceListAsyncTask extends BaseAsyncTask {
    //========查询条件========//
    private List<String> goodsIds;
    private String customerId;
    private String unit;
    private String luUnit;
    /**
     * This is a boxed Boolean, so it may be null, and it is handed to the DAO exactly as given.
     */
    private Boolean recentOnly;
    //========查询条件========//

    public LoadGoodsRecentPriceListAsyncTask(Context context, List<String> goodsIds, String customerId,
                                             String unit, String luUnit, Boolean recentOnly) {
        super(context);
        this.goodsIds = goodsIds;
        this.customerId = customerId;
        this.unit = unit;
        this.luUnit = luUnit;
        this.recentOnly = recentOnly;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadGoodsRecentPriceList((Void[]) objects);
    }

    protected LoadGoodsRecentPriceListAsyncTaskResult loadGoodsRecentPriceList(Void... params) {
        GoodsDao goodsDao = getDao(GoodsDao.class);
        LoadGoodsRecentPriceListAsyncTaskResult result;

        try {
            // The argument order differs from the constructor's: recentOnly goes first, then
            // goodsIds and customerId.
            List<GoodsRecentPriceVo> priceList = goodsDao.findGoodsRecentPriceList(recentOnly, goodsIds, customerId);
            result = new LoadGoodsRecentPriceListAsyncTaskResult(priceList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading goods price.", ex);
            result = new LoadGoodsRecentPriceListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            // A network failure is mapped through getErrorStatus rather than a fixed constant, so
            // the status follows the HttpException that was thrown.
            LogUtils.e("Encountered a network error when loading goods price.", ex);
            result = new LoadGoodsRecentPriceListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading goods price.", ex);
            result = new LoadGoodsRecentPriceListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
