/*
 * Queries one page of pre-receipt records through TruckSaleReportDao and turns the JSON under the
 * "rsPreReceiptList" key into PreReceiptVo objects. The constructor fixes every query input up
 * front: the subject, a filter array built from keyword search templates, caller filter parameters
 * and optional extra filters, the sort orders, and a Pageable sized by limit. doInBackground
 * ignores its params, reads only those fields, and wraps either the parsed list or an error status
 * in a LoadPreReceiptReceiptListAsyncTaskResult.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadPreReceiptReceiptListAsyncTaskResult;
import ue.core.report.dao.TruckSaleReportDao;

public class LoadPreReceiptReceiptListAsyncTask extends BaseAsyncTask<LoadPreReceiptReceiptListAsyncTaskResult> {

    /**
     * Public static constants built once at class load, so every caller shares the same startDate
     * and endDate filter instances.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
            "startDate", 0, "");
    public static final FieldFilter endDateFieldFilter = FieldFilter.le(
            "endDate", 0, "");
    private String subject;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * Both entries carry a null value and go to TypeUtils.toFieldFilterArray together with the
     * keyword; the list is shared by every instance.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("name", null),
            FieldFilter.like("code", null));

    public LoadPreReceiptReceiptListAsyncTask(Context context, int limit, String keyword,
                                              String subject, FieldFilterParameter[] fieldFilterParameters,
                                              FieldFilter[] additionalFieldFilters, FieldOrder[] orders) {
        super(context);
        this.subject = subject;
        fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        // ArrayUtils.isNotEmpty is false for both null and a zero-length array, so neither reaches
        // addAll. Otherwise the extras are appended after the built filters, for example 2 built
        // plus 1 extra gives a new 3-element array.
        if (ArrayUtils.isNotEmpty(additionalFieldFilters))
            fieldFilters = ArrayUtils.addAll(fieldFilters, additionalFieldFilters);
        this.orders = orders;
        this.pageable = new Pageable(limit);
    }

    @Override
    protected LoadPreReceiptReceiptListAsyncTaskResult doInBackground(Void... params) {
        TruckSaleReportDao preReceiptDao = getDao(TruckSaleReportDao.class);
        LoadPreReceiptReceiptListAsyncTaskResult asyncTaskResult;
        try {
            HashMap preReceiptPages = preReceiptDao.findPreReceiptPage(subject, fieldFilters, orders,
                    pageable);

            // Stays null when the map has no "rsPreReceiptList" entry or the entry is null, and
            // that null list is passed on as a normal result rather than an error.
            List<PreReceiptVo> receiptReportVoList = null;
            if (preReceiptPages.get("rsPreReceiptList") != null)
                receiptReportVoList = JSONUtils.parseArray(
                        preReceiptPages.get("rsPreReceiptList").toString(), PreReceiptVo.class);

            asyncTaskResult = new LoadPreReceiptReceiptListAsyncTaskResult(receiptReportVoList);
        } catch (DbException dex) {
            // DbException and HttpException must be caught before Exception, because Java rejects
            // a catch for a subclass placed after its superclass. If findPreReceiptPage returns
            // null, the get call throws NullPointerException, which lands in the last catch as
            // ERROR.
            LogUtils.e("Encountered a db error when loading pre receipt.", dex);
            asyncTaskResult = new LoadPreReceiptReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException netEx) {
            LogUtils.e("Encountered a network error when loading pre receipt.", netEx);
            asyncTaskResult = new LoadPreReceiptReceiptListAsyncTaskResult(
                    getErrorStatus(netEx));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading pre receipt.", ex);
            asyncTaskResult = new LoadPreReceiptReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return asyncTaskResult;
    }

}
