/*
 * Loads one page of the receipt report for a chosen dimension through ReceiptReportDao.findPage,
 * passing the caller's filters, orders and a Pageable built from limit. From the returned map,
 * "rsReceiptList" is parsed into ReceiptReportVo rows and "cReceiptList" into one
 * ReceiptReportCountVo, and both are wrapped in a LoadReceiptReportAsyncTaskResult. The public
 * order arrays are ready-made values a caller can pass as fieldOrders. Failures become error
 * statuses rather than exceptions.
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
import ue.core.report.asynctask.result.LoadReceiptReportAsyncTaskResult;
import ue.core.report.dao.ReceiptReportDao;
import ue.core.report.vo.ReceiptReportCountVo;
import ue.core.report.vo.ReceiptReportVo;

public final class LoadReceiptReportAsyncTask extends BaseAsyncTask<LoadReceiptReportAsyncTaskResult> {

    private String dimension;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    private static final List<FieldFilter> noFilters = Arrays.asList();

    /**
     * Each array holds a single order. The field names are passed exactly as written:
     * "receiptMoney" in camel case and "receipt_profit" with an underscore.
     */
    public static final FieldOrder[] receiptMoneyAscOrders = {FieldOrder.asc("receiptMoney")};
    public static final FieldOrder[] receiptMoneyDescOrders = {FieldOrder.desc("receiptMoney")};
    public static final FieldOrder[] receiptProfitAscOrders = {FieldOrder.asc("receipt_profit")};
    public static final FieldOrder[] receiptProfitDescOrders = {FieldOrder.desc("receipt_profit")};

    public LoadReceiptReportAsyncTask(Context context, int limit, String dimension,
                                                  FieldFilter[] fieldFilters, FieldOrder[] fieldOrders) {
        super(context);
        // No copy is taken; the arrays are kept by reference and read later in doInBackground.
        this.fieldFilters = fieldFilters;
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(limit);
        this.dimension = dimension;
    }

    @Override
    protected LoadReceiptReportAsyncTaskResult doInBackground(Void... params) {
        ReceiptReportDao receiptReportDao = getDao(ReceiptReportDao.class);
        LoadReceiptReportAsyncTaskResult asyncTaskResult;
        try {
            // doInBackground ignores params, and every query input comes from the fields set in
            // the constructor.
            HashMap receiptReportPages = receiptReportDao.findPage(dimension, fieldFilters, fieldOrders, pageable);

            List<ReceiptReportVo> receiptReportVoList = null;
            if (receiptReportPages.get("rsReceiptList") != null)
                receiptReportVoList = JSONUtils.parseArray(
                        receiptReportPages.get("rsReceiptList").toString(), ReceiptReportVo.class);

            // As with the row list, a missing or null "cReceiptList" entry leaves the count null
            // without marking the result as an error.
            ReceiptReportCountVo receiptReportCountVo = null;
            if (receiptReportPages.get("cReceiptList") != null)
                receiptReportCountVo = JSONUtils.parseObject(
                        receiptReportPages.get("cReceiptList").toString(), ReceiptReportCountVo.class);


            asyncTaskResult = new LoadReceiptReportAsyncTaskResult(receiptReportVoList, receiptReportCountVo);
        } catch (DbException dex) {
            // The database and network catches must come before the general Exception catch. Any
            // other failure, including a null map, is logged and reported as ERROR.
            LogUtils.e("Encountered a db error when loading receipt report.", dex);
            asyncTaskResult = new LoadReceiptReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException netEx) {
            LogUtils.e("Encountered a network error when loading receipt report.", netEx);
            asyncTaskResult = new LoadReceiptReportAsyncTaskResult(
                    getErrorStatus(netEx));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading receipt report.", ex);
            asyncTaskResult = new LoadReceiptReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }

}
