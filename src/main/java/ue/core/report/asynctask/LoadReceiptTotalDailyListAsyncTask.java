/*
 * Loads per-day receipt totals through ReceiptTotalDao.findDaily for a type, an owner and a date
 * range, optionally grouped, and parses the "rsReceiptTotal" entry of the returned map into
 * ReceiptTotalDayVo objects. The three constructors set growing subsets of the same fields; any
 * field not given stays null and is still passed to findDaily. The result carries either the
 * parsed list or an error status.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadReceiptTotalDailyListAsyncTaskResult;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.vo.ReceiptTotalDayVo;

public class LoadReceiptTotalDailyListAsyncTask extends BaseAsyncTask<LoadReceiptTotalDailyListAsyncTaskResult> {

    /**
     * Values callers can pass as the type argument; the constructors accept any string without
     * checking it against these.
     */
    public static String TYPE_PRE_RECEIPT = "preReceipt";

    public static String TYPE_RECEIPT = "receipt";

    private String type;

    private String ownerId;

    private String startDate;

    private String endDate;

    private String groupBy;



    /**
     * With this constructor, endDate and groupBy stay null.
     */
    public LoadReceiptTotalDailyListAsyncTask(Context context, String type, String ownerId, String startDate) {
        super(context);
        this.type = type;
        this.ownerId = ownerId;
        this.startDate = startDate;
    }

    /**
     * With this constructor, groupBy stays null.
     */
    public LoadReceiptTotalDailyListAsyncTask(Context context, String type, String ownerId,
                                              String startDate, String endDate) {
        super(context);
        this.type = type;
        this.ownerId = ownerId;
        this.startDate = startDate;
        this.endDate = endDate;
    }
    public LoadReceiptTotalDailyListAsyncTask(Context context, String type, String ownerId,
                                             String startDate, String endDate, String groupBy) {
        super(context);
        this.type = type;
        this.ownerId = ownerId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.groupBy = groupBy;
    }
    @Override
    protected LoadReceiptTotalDailyListAsyncTaskResult doInBackground(Void... params) {
        ReceiptTotalDao receiptDoa = getDao(ReceiptTotalDao.class);
        LoadReceiptTotalDailyListAsyncTaskResult asyncTaskResult;
        try {

            // Null fields are passed through unchanged. For example, a task built with only a
            // start date calls findDaily(type, ownerId, startDate, null, null).
            HashMap map = receiptDoa.findDaily(type, ownerId, startDate, endDate, groupBy);

            // A missing or null "rsReceiptTotal" entry leaves the list null and still yields a
            // normal result.
            List<ReceiptTotalDayVo> receiptTotalDayVoList = null;
            if (map.get("rsReceiptTotal") != null)
                receiptTotalDayVoList = JSONUtils.parseArray(
                        map.get("rsReceiptTotal").toString(),
                        ReceiptTotalDayVo.class);

            asyncTaskResult = new LoadReceiptTotalDailyListAsyncTaskResult(receiptTotalDayVoList);

        } catch (DbException dex) {

            // Catches run from most specific to most general. Any other exception, a null map
            // included, is logged and returned as ERROR.
            LogUtils.e("Encountered a db error when loading Receipt Total Daily.", dex);
            asyncTaskResult = new LoadReceiptTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException netEx) {

            LogUtils.e("Encountered a network error when loading Receipt Total Daily.", netEx);
            asyncTaskResult = new LoadReceiptTotalDailyListAsyncTaskResult(
                    getErrorStatus(netEx));
        } catch (Exception ex) {

            LogUtils.e("Encountered an unknown error when loading Receipt Total Daily.", ex);
            asyncTaskResult = new LoadReceiptTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }


}
