package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadReceivableMoneyListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.vo.ReceivableMoneyVo;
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
 * 读取应收货款列表异步任务。
 */
public final class LoadReceivableMoneyListAsyncTask extends BaseAsyncTask<LoadReceivableMoneyListAsyncTaskResult> {

    public static final FieldOrder[] orderDateAscOrders = new FieldOrder[]{FieldOrder.asc("order_date", "o")};
    public static final FieldOrder[] orderDateDescOrders = new FieldOrder[]{FieldOrder.desc("order_date", "o")};
    public static final FieldOrder[] debtMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("debt_money")};
    public static final FieldOrder[] debtMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("debt_money")};

    /**
     * This is one shared static instance, and it is public. The id-taking constructor builds its
     * own customer filter and does not change this instance.
     */
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "o");

    /**
     * This public filter is not added by either constructor. It takes effect only when a caller
     * passes it among the custom filters.
     */
    public static final FieldFilter returnOrderFieldFilter = FieldFilter.eq("is_return", true, "o");

    private static final List<FieldFilter> codeFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "o"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    private Boolean bossFlag;

    /**
     * 读取应收货款列表异步任务。
     *
     * @param context           应用程序上下文。
     * @param pageSize          页大小。
     * @param customerId        所属客户ID。
     * @param fieldFilterParams 自定义字段过滤条件参数。
     * @param orders            数据排序。
     */
    public LoadReceivableMoneyListAsyncTask(Context context, int pageSize, String customerId, String customerCode, Boolean bossFlag,
                                            FieldFilterParameter[] fieldFilterParams, FieldOrder[] orders) {
        // The customer code is passed as the order code, so it drives the like filter on the
        // o.code column. No custom filters are passed at this point, and the orders argument is
        // handed on to the other constructor.
        this(context, pageSize, customerCode, bossFlag, fieldFilterParams, null, orders);
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("customer", customerId, "o"));
        }
    }

    /**
     * 读取应收货款列表异步任务。
     *
     * @param context           应用程序上下文。
     * @param pageSize          页大小。
     * @param orderCode         订单编码。
     * @param bossFlag          是否是老板。
     * @param fieldFilterParams 自定义字段过滤条件参数。
     * @param orders            数据排序。
     */
    public LoadReceivableMoneyListAsyncTask(Context context, int pageSize, String orderCode, Boolean bossFlag,
                                            FieldFilterParameter[] fieldFilterParams, FieldFilter[] customFieldFilters, FieldOrder[] orders) {
        super(context);
        // Custom filters are appended after the code and parameter filters, and only when the
        // array is non-empty; a null or empty array leaves the filters unchanged.
        fieldFilters = TypeUtils.toFieldFilterArray(codeFieldFilters, orderCode, fieldFilterParams);
        if (ArrayUtils.isNotEmpty(customFieldFilters))
            fieldFilters = ArrayUtils.addAll(fieldFilters, customFieldFilters);
        // The orders argument is used when given; otherwise results are sorted by order date ascending.
        this.orders = ArrayUtils.isNotEmpty(orders) ? orders : orderDateAscOrders;
        this.pageable = new Pageable(pageSize);
        this.bossFlag = bossFlag;
    }

    protected LoadReceivableMoneyListAsyncTaskResult loadReceivableMoneyList(Void... params) {
        OrderDao dao = getDao(OrderDao.class);
        LoadReceivableMoneyListAsyncTaskResult result;
        try {
            // A database failure reports status 2, a network failure reports the status from
            // getErrorStatus, and anything else reports status 1.
            List<ReceivableMoneyVo> list = dao.findReceivableMoneyPage(bossFlag, fieldFilters, orders, pageable);
            result = new LoadReceivableMoneyListAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receivable money.", e);
            result = new LoadReceivableMoneyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receivable money.", e);
            result = new LoadReceivableMoneyListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receivable money.", e);
            result = new LoadReceivableMoneyListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadReceivableMoneyList();
    }
}
