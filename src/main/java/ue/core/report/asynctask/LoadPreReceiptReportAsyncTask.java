/*
 * Loads one page of a pre-receipt report for a given dimension through PreReceiptReportDao and
 * parses two entries of the returned map: the rows under "rsPreReceiptList" as ReceiptReportVo
 * objects and the totals under "cPreReceiptList" as one ReceiptReportCountVo. The constructor
 * stores the caller's filters and orders as given and builds a Pageable from limit, and
 * doInBackground reads only those fields. Every failure becomes an error status on
 * LoadPreReceiptReportAsyncTaskResult instead of a thrown exception.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadPreReceiptReportAsyncTaskResult;
import ue.core.report.dao.PreReceiptReportDao;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;

public final class LoadPreReceiptReportAsyncTask extends BaseAsyncTask<LoadPreReceiptReportAsyncTaskResult> {

    private String dimension;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    private static final List<FieldFilter> noFilters = Arrays.asList();

    public LoadPreReceiptReportAsyncTask(Context context, int limit, String dimension,
                                               FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        // The arrays are kept by reference, so changing them after construction but before
        // doInBackground runs changes the query.
        this.fieldFilters = fieldFilters;
        this.orders = orders;
        this.pageable = new Pageable(limit);
        this.dimension = dimension;
    }

    @Override
    protected LoadPreReceiptReportAsyncTaskResult doInBackground(Void... params) {
        PreReceiptReportDao preReceiptReportDao = getDao(PreReceiptReportDao.class);
        LoadPreReceiptReportAsyncTaskResult asyncTaskResult;
        try {
            HashMap receiptReportPages = preReceiptReportDao.findPage(dimension, fieldFilters, orders,
                    pageable);

            // The list and the count are parsed independently: either can be null while the other
            // is set, and the result is built with both even when both are null.
            List<ReceiptReportVo> preReceiptReportVoList = null;
            if (receiptReportPages.get("rsPreReceiptList") != null)
                preReceiptReportVoList = JSONUtils.parseArray(receiptReportPages.get("rsPreReceiptList")
                                .toString(),
                        ReceiptReportVo.class);

            ReceiptReportCountVo preReceiptCountVo = null;
            if (receiptReportPages.get("cPreReceiptList") != null)
                preReceiptCountVo = JSONUtils.parseObject(receiptReportPages.get("cPreReceiptList")
                                .toString(),
                        ReceiptReportCountVo.class);

            asyncTaskResult = new LoadPreReceiptReportAsyncTaskResult(preReceiptReportVoList, preReceiptCountVo);
        } catch (DbException dex) {
            // Catches run from specific to general as Java requires, and any other failure,
            // including a null map, ends as ERROR. Only the network case derives its status from
            // the exception through getErrorStatus.
            LogUtils.e("Encountered a db error when loading pre receipt report.", dex);
            asyncTaskResult = new LoadPreReceiptReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException netEx) {
            LogUtils.e("Encountered a network error when loading pre receipt report.", netEx);
            asyncTaskResult = new LoadPreReceiptReportAsyncTaskResult(
                    getErrorStatus(netEx));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading pre receipt report.", ex);
            asyncTaskResult = new LoadPreReceiptReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }

}
