/*
 * Loads the prices of a single goods item for an order. The constructor wraps the goods id in an
 * IN filter on column id under alias g. loadGoodsPrice then passes the order code, the id and that
 * filter array to GoodsDao.findGoodsPrices. The returned list, or a status for a database, HTTP or
 * other failure, comes back inside a LoadGoodsListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 载入单据商品价格异步任务
 */
public final class LoadGoodsPriceForOrderAsyncTask extends BaseAsyncTask {
    //========查询字段========//
    private static final FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
    //========查询字段========//
    private String orderCode;
    /**
     * The id is kept both as a plain value and inside fieldFilters, and findGoodsPrices receives
     * both.
     */
    private String goodsId;
    private FieldFilter[] fieldFilters;

    public LoadGoodsPriceForOrderAsyncTask(Context context, String orderCode, String goodsId) {
        super(context);
        this.orderCode = orderCode;
        this.goodsId = goodsId;
        // Each task builds its own filter, so a task built earlier but run later still queries
        // with its own goods id.
        FieldFilter goodsIdsFieldFilter = FieldFilter.in("id", null, "g");
        // A one-element array is set as the IN value, so the filter names exactly that one id. A
        // null goodsId still produces the array, holding a single null.
        goodsIdsFieldFilter.setValue(new String[]{goodsId});
        this.fieldFilters = new FieldFilter[]{goodsIdsFieldFilter};
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadGoodsPrice((Void[]) objects);
    }


    protected LoadGoodsListAsyncTaskResult loadGoodsPrice(Void... params) {
        GoodsDao goodsDao = getDao(GoodsDao.class);
        LoadGoodsListAsyncTaskResult result;

        try {
            List<GoodsVo> goodsList = goodsDao.findGoodsPrices(orderCode, goodsId, fieldFilters);
            result = new LoadGoodsListAsyncTaskResult(goodsList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading goods prices.", ex);
            result = new LoadGoodsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading goods prices.", ex);
            result = new LoadGoodsListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading goods prices.", ex);
            result = new LoadGoodsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
