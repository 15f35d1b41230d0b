/*
 * Loads one page of sales report detail rows through SalesReportDao.findDetailPage, which receives
 * a list type string alongside the filters, orders and a Pageable built from the page size. The
 * public filters are templates for type, startDate and endDate. The TYPE_ and LIST_TYPE_ strings
 * are the type and list type values the class defines; TYPE_SHIPPED and TYPE_SHIPPED2 hold the
 * same string "shipped". loadSalesReportDetailList parses only the "rsList" entry and turns
 * failures into ERROR_DB, a status from getErrorStatus, or ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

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
import ue.core.report.asynctask.result.LoadSalesReportDetailListAsyncTaskResult;
import ue.core.report.dao.SalesReportDao;
import ue.core.report.vo.SalesReportDetailListVo;

/**
 * 加载销售报表详情列表异步任务
 *
 */
public final class LoadSalesReportDetailListAsyncTask extends BaseAsyncTask<LoadSalesReportDetailListAsyncTaskResult> {

    /**
     * fieldFilter type
     */
    public static final FieldFilter typeFieldFilter = FieldFilter.eq("type",null,"");
    /**
     * fieldFilter startDate
     */
    public static final FieldFilter startDateFieldFilter = FieldFilter.ge("startDate",0,"");
    /**
     * fieldFilter endDate
     */
    public static final FieldFilter endDateFieldFilter = FieldFilter.le("endDate",0,"");

    /**
     * 总类型
     */
    public static String TYPE_ALL = "all";
    /**
     * 创建类型
     */
    public static String TYPE_CREATE = "create";
    /**
     * 审核类型
     */
    public static String TYPE_APPROVED = "approved";
    /**
     * 发货类型
     */
    public static String TYPE_SHIPPED = "shipped";
    /**
     * 收货类型
     */
    public static String TYPE_RECEIPT = "receipt";
    /**
     * 收款类型
     */
    public static String TYPE_PRERECEIPT = "preReceipt";
    /**
     * 清货类型
     */
    public static String TYPE_CLEARRECEIPT = "clearReceipt";
    /**
     * 出库类型
     */
    public static String TYPE_OUTRECEIPT = "outReceipt";
    /**
     * 未收货类型
     */
    public static String TYPE_UNRECEIPT = "unReceipt";
    /**
     * 所有出库类型
     */
    public static String TYPE_ALLOUT = "allOut";
    /**
     * 发货类型2
     */
    public static String TYPE_SHIPPED2 = "shipped";





    /**
     * 订货列表
     */
    public static String LIST_TYPE_ORDER = "order";
    /**
     * 出库列表
     */
    public static String LIST_TYPE_ORDER_OUT = "orderOut";
    /**
     * 收货列表
     */
    public static String LIST_TYPE_RECEIPT = "receipt";





    /**
     * Passed as the first argument to findDetailPage; the LIST_TYPE_ constants give "order",
     * "orderOut" and "receipt", and "receipt" is also the value of TYPE_RECEIPT.
     */
    private String listType;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object[] aParams) {
        // The parameters are ignored; the query comes entirely from the constructor's fields.
        return this.loadSalesReportDetailList();
    }

    public LoadSalesReportDetailListAsyncTask(Context aContext,
                                        int aPageSize,
                                        String aListType,
                                        FieldFilter[] aFieldFilters,
                                        FieldOrder[] aFieldOrder) {
        super(aContext);
        this.listType = aListType;
        // The filter and order arrays are stored by reference, so edits the caller makes to them
        // before the task runs change the query.
        this.fieldFilters = aFieldFilters;
        this.orders = aFieldOrder;
        // One Pageable per task, built from the page size.
        this.pageable = new Pageable(aPageSize);
    }

    protected LoadSalesReportDetailListAsyncTaskResult loadSalesReportDetailList(Void... aParams) {
        LoadSalesReportDetailListAsyncTaskResult result;

        SalesReportDao dao = this.getDao(SalesReportDao.class);
        try {
            HashMap<String,Object> rs;
            // The returned map is read only under the key "rsList"; a null map throws on rs.get
            // and ends in the generic ERROR branch.
            rs = dao.findDetailPage(listType, fieldFilters, orders, pageable);
            List<SalesReportDetailListVo> rsList = null;
            // When the key is missing the list stays null, and the task still returns a success
            // result.
            if (rs.get("rsList") != null)
                rsList = JSONUtils.parseArray(rs.get("rsList").toString(),SalesReportDetailListVo.class);
            // The second constructor argument is always null here, so this task never supplies
            // anything in that slot.
            result = new LoadSalesReportDetailListAsyncTaskResult(rsList,null);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading sales report list.", e);
            // DbException is checked before HttpException and the catch-all, so each failure maps
            // to exactly one status.
            result = new LoadSalesReportDetailListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading sales report list.", e);
            result = new LoadSalesReportDetailListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading sales report list.", e);
            result = new LoadSalesReportDetailListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
