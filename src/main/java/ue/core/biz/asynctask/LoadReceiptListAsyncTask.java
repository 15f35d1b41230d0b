/*
 * Loads one page of receipts in the background, filtered by customer name, an optional customer id
 * and custom field filter parameters, and sorted by the orders given. Both constructors build all
 * the filters up front. The short constructor delegates with a null customer id. The long one
 * merges the name template, the custom parameters and, when present, a customer equality filter
 * into fieldFilters. loadReceiptList then hands fieldFilters, orders, the Pageable and bossFlag to
 * ReceiptDao.findPage, and it wraps either the list or an error status in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadReceiptListAsyncTaskResult;
import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 读取收款列表异步任务。
 */
public final class LoadReceiptListAsyncTask extends BaseAsyncTask<LoadReceiptListAsyncTaskResult> {
    /**
     * Each sort constant is one shared static array on a column of the table aliased r. A caller
     * that passes one shares that instance with every other task using it, so its contents must
     * stay unchanged.
     */
    public static final FieldOrder[] receiptDateAscOrders = new FieldOrder[]{FieldOrder.asc("receipt_date", "r")};
    public static final FieldOrder[] receiptDateDescOrders = new FieldOrder[]{FieldOrder.desc("receipt_date", "r")};
    public static final FieldOrder[] receiptMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("receipt_money", "r")};
    public static final FieldOrder[] receiptMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("receipt_money", "r")};

    /**
     * This filter is a single static instance shared by every task of this class. Each constructor
     * that gets a customer id builds its own filter with that id, so this instance keeps no value.
     */
    private static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "r");

    /**
     * A template for a like match on name in alias c, with a null value. The constructor passes it
     * together with customerName to TypeUtils.toFieldFilterArray to build the task's filters.
     */
    private static final List<FieldFilter> nameFieldFilters = Arrays.asList(
            FieldFilter.like("name", null, "c"));

    /**
     * Built once in the constructor and read by loadReceiptList; nothing here changes it
     * afterwards.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    private Boolean bossFlag;

    /**
     * 读取收款列表异步任务。
     *
     * @param context           应用程序上下文。
     * @param pageSize          页大小。
     * @param customerName      客户名称。
     * @param bossFlag          是否是老板。
     * @param fieldFilterParams 自定义字段过滤条件参数。
     * @param orders            数据排序。
     */
    public LoadReceiptListAsyncTask(Context context, int pageSize, String customerName, Boolean bossFlag,
                                    FieldFilterParameter[] fieldFilterParams, FieldOrder[] orders) {
        // Passing null as customerId makes the long constructor skip its customer filter, so this
        // form filters only by name and by the custom parameters.
        this(context, pageSize, null, customerName, bossFlag, fieldFilterParams, orders);
    }

    /**
     * 读取收款列表异步任务。
     *
     * @param context           应用程序上下文。
     * @param pageSize          页大小。
     * @param customerId        客户ID。
     * @param customerName      客户名称。
     * @param bossFlag          是否是老板。
     * @param fieldFilterParams 自定义字段过滤条件参数。
     * @param orders            数据排序。
     */
    public LoadReceiptListAsyncTask(Context context, int pageSize, String customerId, String customerName, Boolean bossFlag,
                                    FieldFilterParameter[] fieldFilterParams, FieldOrder[] orders) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(nameFieldFilters, customerName, fieldFilterParams);
        // StringUtils.isNotEmpty is false for both null and an empty string, and either of those
        // leaves the array as TypeUtils built it. Otherwise ArrayUtils.add returns a new array
        // that is one element longer, with the customer filter last. For example, two filters from
        // TypeUtils become three, and the third matches r.customer to customerId.
        if (StringUtils.isNotEmpty(customerId)) {
            fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("customer", customerId, "r"));
        }
        // The orders are stored as given, with no default, so a null here reaches findPage as
        // null.
        this.orders = orders;
        // Each task gets its own Pageable, sized by pageSize.
        this.pageable = new Pageable(pageSize);
        this.bossFlag = bossFlag;
    }

    /**
     * Every exception thrown by findPage is caught, so the caller receives a result object. Which
     * catch fires decides the status: ERROR_DB, the status from getErrorStatus, or ERROR.
     */
    protected LoadReceiptListAsyncTaskResult loadReceiptList(Void... params) {
        ReceiptDao dao = getDao(ReceiptDao.class);
        LoadReceiptListAsyncTaskResult result;
        try {
            List<ReceiptVo> list = dao.findPage(bossFlag, fieldFilters, orders, pageable);
            result = new LoadReceiptListAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt.", e);
            result = new LoadReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt.", e);
            result = new LoadReceiptListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt.", e);
            result = new LoadReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Params are ignored; the query depends only on the state set in the constructor.
        return loadReceiptList();
    }
}
