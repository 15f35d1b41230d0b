package ue.core.biz.asynctask;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOrderListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.entity.Order;
import ue.core.biz.vo.OrderVo;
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
 * load order list.
 *
 */
public final class LoadOrderListAsyncTask extends BaseAsyncTask<LoadOrderListAsyncTaskResult> {

    /**
     * Maps each status to a rank 0 to 5, so sorting on this expression follows the order lifecycle
     * rather than the alphabetical order of the status text. Any status not listed ranks 6 and
     * sorts after all known ones.
     */
    private static final String statusOrderSql = "( case o.status when '" + Order.Status.created + "' then 0 " +
            "when '" + Order.Status.rejected + "' then 1 " +
            "when '" + Order.Status.approved + "' then 2 " +
            "when '" + Order.Status.shipped + "' then 3 " +
            "when '" + Order.Status.signed + "' then 4 " +
            "when '" + Order.Status.finished + "' then 5 " +
            "else 6 end )";
    public static final FieldOrder[] orderDateAscOrders = new FieldOrder[]{FieldOrder.asc("order_date", "o")};
    public static final FieldOrder[] orderDateDescOrders = new FieldOrder[]{FieldOrder.desc("order_date", "o")};
    /**
     * Sorting by status orders by the computed rank from statusOrderSql, not by the raw column
     * value.
     */
    public static final FieldOrder[] statusAscOrders = new FieldOrder[]{FieldOrder.asc(statusOrderSql, "o")};
    public static final FieldOrder[] statusDescOrders = new FieldOrder[]{FieldOrder.desc(statusOrderSql, "o")};

    /**
     * This filter is a shared static instance. Constructors build their own filter with the given
     * value, so each task keeps its own customer.
     */
    private static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "o");
    private static final FieldFilter sourceOrderFieldFilter = FieldFilter.eq("source_order", null, "o");
    /**
     * Preset filter parameter that limits orders to is_truck_sale = 1. It is public so callers can
     * pass it in fieldFilterParams.
     */
    public static final FieldFilterParameter isTruckSaleFieldFilterParameter = new FieldFilterParameter(
            "is_truck_sale", "is_truck_sale", null, FieldFilter.eq("is_truck_sale", 1, "o")
    );
    /**
     * Shared static filter, like customerIdFieldFilter. Constructors build their own operator
     * filter, so each task keeps its own value.
     */
    private static final FieldFilter operatorFieldFilter = FieldFilter.eq("operator", null, "o");
    /**
     * The keyword is matched with like on order code (alias o) and customer name (alias c).
     * TypeUtils.toFieldFilterArray combines these with the keyword and the caller's parameters.
     */
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "o"),
            FieldFilter.like("name", null, "c")
    );

    private Boolean ownOnly = false;
    private Boolean useTemporary = false;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;
    private Boolean oweOnly;

    /**
     * constructor LoadOrderListAsyncTask.
     *
     * @param context           context context
     * @param pageSize          pageSize number of items in one page
     * @param keyword           keyword query keyword
     * @param oweOnly           oweOnly owe order only flag
     * @param useTemporary      use temporary orders
     * @param fieldFilterParams fieldFilterParams field filter parameter list
     * @param fieldOrders       fieldOrders field order list
     */
    public LoadOrderListAsyncTask(Context context, int pageSize, String keyword, Boolean oweOnly, Boolean useTemporary,
                                  FieldFilterParameter[] fieldFilterParams, FieldOrder[] fieldOrders) {
        super(context);
        // General list constructor. oweOnly and useTemporary come straight from the caller, and
        // results are never limited to the user's own orders.
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, fieldFilterParams);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
        this.oweOnly = oweOnly;
        this.useTemporary = useTemporary;
        this.ownOnly = false;
    }

    /**
     * constructor LoadOrderListAsyncTask.
     *
     * @param context           context context
     * @param pageSize          pageSize number of items in one page
     * @param customerId        customerId customer id
     * @param keyword           keyword query keyword
     * @param oweOnly           oweOnly owe order only flag
     * @param fieldFilterParams fieldFilterParams field filter parameter list
     * @param fieldOrders       fieldOrders field order list
     */
    public LoadOrderListAsyncTask(Context context, int pageSize, String customerId, String keyword, Boolean oweOnly,
                                  FieldFilterParameter[] fieldFilterParams, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, fieldFilterParams);
        // With an empty or null customerId, no customer restriction is added and all customers are
        // listed.
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("customer", customerId, "o"));
        }
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
        this.oweOnly = oweOnly;
        this.useTemporary = false;
        this.ownOnly = false;
    }

    /**
     * constructor LoadOrderListAsyncTask.
     *
     * @param context                   context context
     * @param pageSize                  pageSize number of items in one page
     * @param operatorId                operator id
     * @param keyword                   keyword query keyword
     * @param fieldFilterParams         fieldFilterParams field filter parameter list
     * @param fieldOrders               fieldOrders field order list
     */
    public LoadOrderListAsyncTask(Context context, int pageSize, String operatorId, String keyword,
                                  FieldFilterParameter[] fieldFilterParams, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, fieldFilterParams);
        // With an empty or null operatorId, orders from every operator are listed.
        if (StringUtils.isNotEmpty(operatorId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("operator", operatorId, "o"));
        }
        // These filters define an owed order: status signed or finished, not yet tied to an
        // owe-order receive, and receivable minus receipt not equal to zero. For example,
        // receivable 100 and receipt 100 is excluded, while 100 and 60 is included.
        this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.in("status",
                new ArrayList<Order.Status>(Arrays.asList(Order.Status.signed,Order.Status.finished)), "o"));
        this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.isNull("owe_order_receive_id", "o"));
        this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.ne("o.receivable_money-o.receipt_money", BigDecimal.ZERO));
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
        this.oweOnly = true;
        this.useTemporary = false;
        this.ownOnly = false;
    }

    /**
     * constructor LoadOrderListAsyncTask.
     *
     * @param context           context context
     * @param pageSize          pageSize number of items in one page
     * @param keyword           keyword query keyword
     * @param fieldFilterParams fieldFilterParams field filter parameter list
     * @param fieldOrders       fieldOrders field order list
     */
    public LoadOrderListAsyncTask(Context context, int pageSize, String keyword,
                                  FieldFilterParameter[] fieldFilterParams, FieldOrder[] fieldOrders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, fieldFilterParams);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
        // Owe-only list limited to the user's own orders (ownOnly), always read from OrderDao.
        this.oweOnly = true;
        this.useTemporary = false;
        this.ownOnly = true;
    }

    /**
     * constructor LoadOrderListAsyncTask.
     *
     * @param context       context context
     * @param oweOnly       owe order only flag
     * @param useTemporary  use temporary
     * @param sourceOrder   source order
     */
    public LoadOrderListAsyncTask(Context context, Boolean oweOnly, Boolean useTemporary, String sourceOrder) {
        // This constructor never sets pageable or fieldOrders, so both stay null when findPage is
        // called.
        super(context);
        this.oweOnly = oweOnly;
        this.useTemporary = useTemporary;
        // A null keyword and null parameters leave only the default filters, with no value bound.
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, null, null);

        if (StringUtils.isNotEmpty(sourceOrder)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("source_order", sourceOrder, "o"));
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {

        return loadOrderList();
    }

    /**
     * load order list.
     *
     * @param params not used
     * @return order list load result
     */
    protected LoadOrderListAsyncTaskResult loadOrderList(Void... params) {
        LoadOrderListAsyncTaskResult result;
        OrderDao orderDao = getDao(OrderDao.class);

        TemporaryOrderDao temporaryOrderDao = getDao(TemporaryOrderDao.class);

        try {
            List<OrderVo> source;

            // The temporary DAO has no owe or own flags, so oweOnly and ownOnly are ignored when
            // useTemporary is set.
            if (!useTemporary) {
                source = orderDao.findPage(oweOnly, ownOnly, this.fieldFilters, this.fieldOrders, this.pageable);
            } else {
                source = temporaryOrderDao.findPage(this.fieldFilters, this.fieldOrders, this.pageable);
            }

            result = new LoadOrderListAsyncTaskResult(source);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading order.", e);
            // Status codes: 2 means a database error, 1 means an unexpected error, and network
            // errors map through getErrorStatus.
            result = new LoadOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading order.", e);
            result = new LoadOrderListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading order.", e);
            result = new LoadOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
