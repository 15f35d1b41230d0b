/*
 * Fetches the available quantity of one goods spec in a warehouse through
 * GoodsDao.findGoodsAvailableQty and returns it as a key-value map inside a result object. The two
 * constructors differ only in productionDate: the four-argument form leaves it null, so the DAO is
 * queried with a null production date. Failures are logged and reported as ERROR_DB, as a
 * getErrorStatus value for HttpException, or as ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.HashMap;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsAvailableQtyAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 商品可用数量加载异步任务
 */
public class LoadGoodsAvailableQtyAsyncTask extends BaseAsyncTask {

    private String goodsUid;
    private String goodsSpecUid;
    private String warehouse;
    /**
     * Stays null unless the five-argument constructor is used.
     */
    private String productionDate;

    public LoadGoodsAvailableQtyAsyncTask(Context context, String goodsUid, String goodsSpecUid, String warehouse) {
        super(context);
        this.goodsUid = goodsUid;
        this.goodsSpecUid = goodsSpecUid;
        this.warehouse = warehouse;
    }

    public LoadGoodsAvailableQtyAsyncTask(Context context, String goodsUid, String goodsSpecUid, String warehouse, String productionDate) {
        super(context);
        this.goodsUid = goodsUid;
        this.goodsSpecUid = goodsSpecUid;
        this.warehouse = warehouse;
        this.productionDate = productionDate;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Requires a Void[] or null argument array; any other array type fails the cast.
        return loadGoodsAvailableQty((Void[]) params);
    }

    protected LoadGoodsAvailableQtyAsyncTaskResult loadGoodsAvailableQty(Void... parameters) {
        LoadGoodsAvailableQtyAsyncTaskResult result;
        GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            // The map's keys and value types are set by the DAO; the task hands the map straight
            // to the result constructor.
            HashMap<String, Object> availableQty = goodsDao.findGoodsAvailableQty(goodsUid, goodsSpecUid, warehouse, productionDate);
            result = new LoadGoodsAvailableQtyAsyncTaskResult(availableQty);
        } catch (DbException e) {
            // Exceptions are caught from most specific to most general, so no Exception reaches
            // the caller.
            LogUtils.e("Encountered a db error when loading goods availableQty.", e);
            result = new LoadGoodsAvailableQtyAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods availableQty.", e);
            result = new LoadGoodsAvailableQtyAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods availableQty.", e);
            result = new LoadGoodsAvailableQtyAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
