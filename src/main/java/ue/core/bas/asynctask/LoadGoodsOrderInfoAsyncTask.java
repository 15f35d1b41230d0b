/*
 * Loads the info for one goods order in the background. The constructor stores five query values.
 * doInBackground hands off to loadGoodsOrderInfo, which asks the GoodsDao from the base task for a
 * single GoodsOrderInfoVo. Both success and failure come back as a
 * LoadGoodsOrderInfoAsyncTaskResult, so callers read data or a status code instead of catching
 * exceptions.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadGoodsOrderInfoAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.bas.vo.GoodsOrderInfoVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 载入商品单据信息异步任务
 */
public final class LoadGoodsOrderInfoAsyncTask extends BaseAsyncTask {
    /**
     * These query values are fixed at construction. They go to findGoodsOrderInfo unchanged and in
     * declaration order, so a null here reaches the DAO as null.
     */
    private String orderNo;
    private String orderSource;
    private String orderType;
    private String warehouse;
    private String productionDate;

    public LoadGoodsOrderInfoAsyncTask(Context context, String orderNo, String orderSource, String orderType, String warehouse, String productionDate) {
        super(context);
        this.orderNo = orderNo;
        this.orderSource = orderSource;
        this.orderType = orderType;
        this.warehouse = warehouse;
        this.productionDate = productionDate;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadGoodsOrderInfo((Void[]) objects);
    }

    protected LoadGoodsOrderInfoAsyncTaskResult loadGoodsOrderInfo(Void... params) {
        GoodsDao goodsDao = getDao(GoodsDao.class);
        LoadGoodsOrderInfoAsyncTaskResult result;

        // The catches run from narrow to broad. A database failure keeps ERROR_DB, an
        // HttpException keeps the status getErrorStatus derives from it, and only what is left
        // becomes plain ERROR.
        try {
            GoodsOrderInfoVo data = goodsDao.findGoodsOrderInfo(orderNo, orderSource, orderType, warehouse, productionDate);
            result = new LoadGoodsOrderInfoAsyncTaskResult(data);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading goods order info.", ex);
            result = new LoadGoodsOrderInfoAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading goods order info.", ex);
            result = new LoadGoodsOrderInfoAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading goods order info.", ex);
            result = new LoadGoodsOrderInfoAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
