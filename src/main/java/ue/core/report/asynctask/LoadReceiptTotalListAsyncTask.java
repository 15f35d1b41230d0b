/*
 * Loads receipt totals of a given type through ReceiptTotalDao.findPage, optionally narrowed to a
 * subject and grouped by a field. It parses "rsReceiptTotal" into ReceiptTotalVo rows and "count"
 * into one CountVo. The three constructors each add one more of type, subjectId and groupBy;
 * fields left out stay null and are passed to findPage as null. Errors are reported as a status on
 * LoadReceiptTotalListAsyncTaskResult rather than thrown.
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
import ue.core.report.asynctask.result.LoadReceiptTotalListAsyncTaskResult;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalVo;

public class LoadReceiptTotalListAsyncTask extends BaseAsyncTask<LoadReceiptTotalListAsyncTaskResult> {

    /**
     * Values callers can pass as type; the constructors accept any string without checking it
     * against these.
     */
    public static String TYPE_PRE_RECEIPT = "preReceipt";

    public static String TYPE_RECEIPT = "receipt";

    private String type;

    private String subjectId;

    private String groupBy;

    public LoadReceiptTotalListAsyncTask(Context context, String type) {
        super(context);
        this.type = type;
    }

    public LoadReceiptTotalListAsyncTask(Context context, String type, String subjectId) {
        super(context);
        this.type = type;
        this.subjectId = subjectId;
    }

    public LoadReceiptTotalListAsyncTask(Context context, String type, String subjectId,
                                         String groupBy) {
        super(context);
        this.type = type;
        this.subjectId = subjectId;
        this.groupBy = groupBy;
    }

    @Override
    protected LoadReceiptTotalListAsyncTaskResult doInBackground(Void... params) {
        ReceiptTotalDao receiptDoa = getDao(ReceiptTotalDao.class);
        LoadReceiptTotalListAsyncTaskResult asyncTaskResult;
        try {

            // For a task built with only a type, this call becomes findPage(type, null, null).
            HashMap map = receiptDoa.findPage(type,subjectId, groupBy);

            List<ReceiptTotalVo> receiptTotalVoList = null;
            if (map.get("rsReceiptTotal") != null)
                receiptTotalVoList = JSONUtils.parseArray(
                        map.get("rsReceiptTotal").toString(),
                        ReceiptTotalVo.class);
            // Parsed independently of the rows, so a missing or null "count" entry leaves countVo
            // null without turning the result into an error.
            CountVo countVo = null;
            if (map.get("count") != null)
                countVo =
                        JSONUtils.parseObject(
                                map.get("count").toString(),
                                CountVo.class);

            asyncTaskResult = new LoadReceiptTotalListAsyncTaskResult(receiptTotalVoList, countVo);

        } catch (DbException dex) {

            // The database and network catches come before the Exception catch, as Java requires
            // for subclasses. A null map ends in that last catch as ERROR.
            LogUtils.e("Encountered a db error when loading Receipt Total List.", dex);
            asyncTaskResult = new LoadReceiptTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException netEx) {

            LogUtils.e("Encountered a network error when loading Receipt Total List.", netEx);
            asyncTaskResult = new LoadReceiptTotalListAsyncTaskResult(
                    getErrorStatus(netEx));
        } catch (Exception ex) {

            LogUtils.e("Encountered an unknown error when loading Receipt Total List.", ex);
            asyncTaskResult = new LoadReceiptTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }


}
