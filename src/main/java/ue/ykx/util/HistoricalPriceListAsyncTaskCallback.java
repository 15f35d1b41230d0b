/*
 * Handles one page result of a historical-price load. On success it takes the page data and the
 * minimum price, and shows a no-data toast for an empty page when isShowError is set. On failure
 * it delegates the message and reports a load error only when loadMode is 0. Each path ends in
 * exactly one call to callback: page data with flag 1 or 0 on success, and null with 0 on failure.
 */
package ue.ykx.util;

import android.content.Context;

import java.math.BigDecimal;
import java.util.List;

import ue.core.biz.asynctask.result.LoadHistoryPriceListAsyncTaskResult;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.ykx.R;

/**
 * 本类用来处理历史单价AsyncTask回调action中的分页数据处理
 */

public abstract class HistoricalPriceListAsyncTaskCallback<Result extends AsyncTaskResult, T> extends ListAsyncTaskCallback<Result, T> {

    /**
     * Updated on every successful result, even an empty one. A failed load leaves the previous
     * value in place.
     */
    private BigDecimal minPrice;
    public HistoricalPriceListAsyncTaskCallback(Context context, int pageSize) {
        super(context, pageSize);
    }

    @Override
    public void action(AsyncTaskResult result) {
        boolean hasData = false;
        if (result != null) {
            if (result.getStatus() == AsyncTaskResult.SUCCESS) {
                List<T> data = getData(result);
                // The cast requires a successful result to be a
                // LoadHistoryPriceListAsyncTaskResult. Any other type throws ClassCastException
                // here.
                minPrice = ((LoadHistoryPriceListAsyncTaskResult)result).getMinPrice();
                if (data != null && data.size() != 0) {
                    hasData = true;
                } else {
                    if (isShowError) {
                        // loadMode 0 picks the no_data message, and any other mode picks
                        // no_more_data.
                        if (loadMode == 0) {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(mContext, result, R.string.no_data));
                        } else {
                            ToastUtils.showShort(AsyncTaskUtils.getMessageString(mContext, result, R.string.no_more_data));
                        }
                    }
                }
                // The flag is 1 only when the page has at least one item.
                callback(data, hasData ? 1 : 0);
                return;
            } else {
                AsyncTaskUtils.handleMessage(mContext, result, Common.LOAD, new AsyncTaskUtils.ErrorCallback() {
                    @Override
                    public void loadError(String errorMessage) {
                        // In modes other than 0, the failure is reported only through
                        // handleMessage.
                        if (loadMode == 0) {
                            HistoricalPriceListAsyncTaskCallback.this.loadError(errorMessage);
                        }
                    }
                });
            }
        } else {
            if (loadMode == 0) {
                loadError(AsyncTaskUtils.getMessageString(mContext, R.string.loading_fail));
            }
        }
        // Both failure paths reach this line, so the caller still gets a callback with no data.
        callback(null, 0);
    }

    public BigDecimal getMinPrice() {
        return minPrice;
    }
}
