/*
 * Loads everything needed to show one order placing: its header record, goods detail lines,
 * pre-receipts and linked orders, all looked up by the order placing number given at construction.
 * doInBackground hands off to loadOrderPlacingDetail, which asks OrderPlacingDao for each piece in
 * turn. It wraps the four results in one result object, or wraps an error status if any lookup
 * throws.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderPlacingDetailAsyncTaskResult;
import ue.core.biz.dao.OrderPlacingDao;
import ue.core.biz.entity.OrderPlacingOrder;
import ue.core.biz.entity.OrderPlacingReceipt;
import ue.core.biz.vo.OrderPlacingGoodsDtlVo;
import ue.core.biz.vo.OrderPlacingVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * load order placing detail.
 *
 */
public final class LoadOrderPlacingDetailAsyncTask extends BaseAsyncTask<LoadOrderPlacingDetailAsyncTaskResult> {

    /**
     * The key for every lookup; it is set once in the constructor and not changed afterwards, so
     * each run of a task reloads the same order placing.
     */
    private String orderPlacingNo;

    /**
     * constructor LoadOrderPlacingDetailAsyncTask.
     * @param context context
     * @param orderPlacingNo order placing no
     */
    public LoadOrderPlacingDetailAsyncTask(Context context, String orderPlacingNo) {
        super(context);
        this.orderPlacingNo = orderPlacingNo;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderPlacingDetail();
    }

    /**
     * load order placing detail.
     * @param params not used
     * @return order placing detail
     */
    protected LoadOrderPlacingDetailAsyncTaskResult loadOrderPlacingDetail(Void... params) {
        LoadOrderPlacingDetailAsyncTaskResult result;
        OrderPlacingDao orderPlacingDao = getDao(OrderPlacingDao.class);
        try {
            // The four lookups run one after another. If a later one throws, the results already
            // fetched are dropped and only the error status is returned.
            OrderPlacingVo orderPlacing = orderPlacingDao.find(orderPlacingNo);
            List<OrderPlacingGoodsDtlVo> goodsDtlList = orderPlacingDao.findGoodsDtlList(orderPlacingNo);
            List<OrderPlacingReceipt> preReceiptList = orderPlacingDao.findPreReceiptList(orderPlacingNo);
            List<OrderPlacingOrder> orderPlacingOrderList = orderPlacingDao.findOrderList(orderPlacingNo);
            result = new LoadOrderPlacingDetailAsyncTaskResult(
                    orderPlacing, goodsDtlList, preReceiptList, orderPlacingOrderList);
        } catch (DbException e) {
            // The specific DbException and HttpException branches must come before the catch-all
            // Exception. A network failure keeps its own status from getErrorStatus instead of the
            // generic ERROR.
            LogUtils.e("Encountered a db error when loading order placing.", e);
            result = new LoadOrderPlacingDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading order placing.", e);
            result = new LoadOrderPlacingDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading order placing.", e);
            result = new LoadOrderPlacingDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
