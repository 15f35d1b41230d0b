/*
 * Loads one sorted, paged page of receipt orders through ReceiptTotalDao.findOrderPage, filtered
 * by owner, subject, grouping and a filter array. Each constructor builds that array from the
 * keyword search templates and the caller's filter parameters. The last constructor also appends
 * extra filters and, when asked, the is_truck_sale filter, and it leaves ownerId and subjectId
 * null. doInBackground parses "rsReceiptList" into ReceiptTotalOrderVo rows and "cReceiptList"
 * into a list of CountVo, then puts both, or an error status, into a
 * LoadReceiptTotalOrderListAsyncTaskResult.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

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
import ue.core.report.asynctask.result.LoadReceiptTotalOrderListAsyncTaskResult;
import ue.core.report.dao.ReceiptTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.ReceiptTotalOrderVo;

public class LoadReceiptTotalOrderListAsyncTask extends BaseAsyncTask<LoadReceiptTotalOrderListAsyncTaskResult> {

    /**
     * Shared public filter instances created once at class load. The startDate and endDate filters
     * are built with an empty third argument.
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge(
            "startDate", 0, "");

    public static final FieldFilter endDateFieldFilter = FieldFilter.le(
            "endDate", 0, "");

    /**
     * Appended by the last constructor when isTruckSale is true; because it is static, the same
     * instance goes into every such array.
     */
    public static final FieldFilter isTruckSaleFieldFilter = FieldFilter.eq(
            "is_truck_sale", true, "r");

    private String ownerId;

    private String subjectId;

    private String groupBy;

    private FieldFilter[] fieldFilters;

    private FieldOrder[] orders;

    private Pageable pageable;

    /**
     * Templates with null values, handed to TypeUtils.toFieldFilterArray together with the
     * keyword. The third argument is "c" for name and "r" for code, the same "r" the is_truck_sale
     * filter uses.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"),
            FieldFilter.like("code", null, "r"));

    /**
     * Sets ownerId only. subjectId and groupBy stay null, and no extra or truck-sale filter is
     * added.
     */
    public LoadReceiptTotalOrderListAsyncTask(Context context, int limit, String keyword, String ownerId,
                                              FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.ownerId = ownerId;
        fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(limit);
    }

    public LoadReceiptTotalOrderListAsyncTask(Context context, int limit, String keyword, String ownerId,
                                              String subjectId, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.ownerId = ownerId;
        this.subjectId = subjectId;
        fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(limit);
    }

    /**
     * Sets ownerId, subjectId and groupBy; the filter array holds only what toFieldFilterArray
     * builds.
     */
    public LoadReceiptTotalOrderListAsyncTask(Context context, int limit, String keyword, String ownerId,
                                              String subjectId, String groupBy,
                                              FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.ownerId = ownerId;
        this.subjectId = subjectId;
        this.groupBy = groupBy;
        fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(limit);
    }

    /**
     * ownerId and subjectId are never set here, so findOrderPage receives null for both.
     */
    public LoadReceiptTotalOrderListAsyncTask(Context context, int limit, String keyword, String groupBy,
                                              boolean isTruckSale, FieldFilterParameter[] fieldFilterParameters,
                                              FieldFilter[] additionalFieldFilters, FieldOrder[] orders) {
        super(context);
        this.groupBy = groupBy;
        fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, keyword, fieldFilterParameters);
        // Filters are joined in a fixed order: the built ones, then the extras, then the
        // truck-sale filter last. For example, 2 built filters, 1 extra and isTruckSale true give
        // a new 4-element array with is_truck_sale at the end. isNotEmpty skips null or empty
        // extras.
        if (ArrayUtils.isNotEmpty(additionalFieldFilters))
            fieldFilters = ArrayUtils.addAll(fieldFilters, additionalFieldFilters);
        if (isTruckSale)
            fieldFilters = ArrayUtils.add(fieldFilters, isTruckSaleFieldFilter);
        this.orders = orders;
        this.pageable = new Pageable(limit);
    }

    @Override
    protected LoadReceiptTotalOrderListAsyncTaskResult doInBackground(Void... params) {
        ReceiptTotalDao receiptDoa = getDao(ReceiptTotalDao.class);
        LoadReceiptTotalOrderListAsyncTaskResult asyncTaskResult;
        try {

            // Every constructor leads here, and null fields are passed through as null with no
            // checks in this class.
            HashMap map = receiptDoa.findOrderPage(ownerId, subjectId, groupBy, fieldFilters, orders, pageable);

            List<ReceiptTotalOrderVo> receiptTotalOrderVoList = null;
            if (map.get("rsReceiptList") != null)
                receiptTotalOrderVoList = JSONUtils.parseArray(
                        map.get("rsReceiptList").toString(),
                        ReceiptTotalOrderVo.class);
            // The other tasks parse a single CountVo, but here "cReceiptList" is parsed as a JSON
            // array into a List of CountVo. It stays null when the entry is missing or null.
            List<CountVo> countVo = null;
            if (map.get("cReceiptList") != null)
                countVo =
                        JSONUtils.parseArray(
                                map.get("cReceiptList").toString(),
                                CountVo.class);

            asyncTaskResult = new LoadReceiptTotalOrderListAsyncTaskResult(receiptTotalOrderVoList, countVo);

        } catch (DbException dex) {

            // DbException and HttpException come before Exception, as Java requires. A null map or
            // any other failure is logged and returned as ERROR.
            LogUtils.e("Encountered a db error when loading Receipt Total Order.", dex);
            asyncTaskResult = new LoadReceiptTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException netEx) {

            LogUtils.e("Encountered a network error when loading Receipt Total Order.", netEx);
            asyncTaskResult = new LoadReceiptTotalOrderListAsyncTaskResult(
                    getErrorStatus(netEx));
        } catch (Exception ex) {

            LogUtils.e("Encountered an unknown error when loading Receipt Total Order.", ex);
            asyncTaskResult = new LoadReceiptTotalOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }


}
