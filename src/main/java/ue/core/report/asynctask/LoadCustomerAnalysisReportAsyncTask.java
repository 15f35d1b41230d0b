/*
 * Loads one customer-analysis record in the background from CustomerAnalysisDao.find, using a
 * filter array and an optional sort order. The task can be built in two ways. The first
 * constructor takes a customer key and a salesman key. The second takes ready-made filters plus a
 * FieldOrder array such as totalMoneyAscOrders or totalMoneyDescOrders. Either way, doInBackground
 * makes one DAO call with the stored fields and wraps the record. Every exception is logged and
 * mapped to a status-only result: ERROR_DB for DbException, getErrorStatus(e) for HttpException,
 * and ERROR otherwise.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerAnalysisReportAsyncTaskResult;
import ue.core.report.dao.CustomerAnalysisDao;
import ue.core.report.vo.CustomerAnalysisVo;

public final class LoadCustomerAnalysisReportAsyncTask extends BaseAsyncTask<LoadCustomerAnalysisReportAsyncTaskResult> {

    public final static FieldFilter startDateFieldFilter = FieldFilter.ge("startDate", 0, "");
    public final static FieldFilter endDateFieldFilter = FieldFilter.le("endDate", 0, "");

    /**
     * These null-valued equality templates are static and shared by every caller. The first
     * constructor does not reuse them; it builds fresh filters for customerId and salemanId.
     */
    public final static FieldFilter customerIdFieldFilter = FieldFilter.eq("customerId", null);
    public final static FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
    public final static FieldFilter reportTypeFieldFilter = FieldFilter.eq("reportType", null);
    /**
     * These are one-element order arrays on totalMoney, meant to be handed to the second
     * constructor. The arrays themselves are shared, so replacing an element would affect every
     * caller.
     */
    public final static FieldOrder[] totalMoneyAscOrders = new FieldOrder[] { FieldOrder.asc("totalMoney") };
    public final static FieldOrder[] totalMoneyDescOrders = new FieldOrder[] { FieldOrder.desc("totalMoney") };

    /**
     * Plain string values a caller can put on a reportType filter. Neither constructor adds a
     * reportType filter on its own.
     */
    public static String ReportType_Index = "index";
    public static String ReportType_Goods = "goods";
    public static String ReportType_Behavior = "behavior";
    public static String ReportType_Fee = "fee";
    //应收明细
    public static String ReportType_Receivable = "receivable";


    private String customerKey;
    private FieldOrder[] sortOrders;
    private FieldFilter[] fieldFilters;
    private String salesmanKey;


    /**
     * This constructor sends the customer and salesman keys, as customerId and salemanId filters
     * of its own, beside the given filters, and leaves sortOrders null.
     */
    public LoadCustomerAnalysisReportAsyncTask(Context context, String customerKey, String salesmanKey, FieldFilter[] filters) {
        super(context);

        this.customerKey = customerKey;
        this.salesmanKey = salesmanKey;
        FieldFilter customerFilter = FieldFilter.eq("customerId", customerKey);
        FieldFilter salemanFilter = FieldFilter.eq("salemanId", salesmanKey);
        // ArrayUtils.addAll returns a new array, and the two id filters are appended at the end.
        // For example, two caller filters give a four-element array ending in customerId,
        // salemanId. With null filters the result holds just these two. A null key still adds its
        // filter, with a null value.
        this.fieldFilters = ArrayUtils.addAll(filters, customerFilter, salemanFilter);
    }

    /**
     * With this constructor, customerKey and salesmanKey stay null and no id filters are added.
     * The filters go to the DAO exactly as passed.
     */
    public LoadCustomerAnalysisReportAsyncTask(Context context,FieldFilter[] filters,FieldOrder[] sortOrders){
        super(context);

        this.fieldFilters = filters;
        this.sortOrders = sortOrders;
    }

    @Override
    protected LoadCustomerAnalysisReportAsyncTaskResult doInBackground(Void... params) {
        CustomerAnalysisDao dao = this.getDao(CustomerAnalysisDao.class);
        LoadCustomerAnalysisReportAsyncTaskResult result;
        try {
            // sortOrders is null when the first constructor was used, so the DAO receives no
            // ordering then.
            CustomerAnalysisVo vo = dao.find(fieldFilters,sortOrders);
            result = new LoadCustomerAnalysisReportAsyncTaskResult(vo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading customer analysis report.", e);
            result = new LoadCustomerAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading customer analysis report.", e);
            result = new LoadCustomerAnalysisReportAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading customer analysis report.", e);
            result = new LoadCustomerAnalysisReportAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
