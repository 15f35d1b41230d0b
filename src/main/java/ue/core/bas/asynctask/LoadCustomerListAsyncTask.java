/*
 * Builds a customer list query and runs it through CustomerDao.findPage on a background thread,
 * returning the customers or an error status in a LoadCustomerListAsyncTaskResult. Constructors
 * gather free-text like filters, caller filter parameters and extra filters, a keyword, a
 * selection type, a visit-info flag, sort orders and a page size. The public static arrays and
 * lists are ready-made choices for callers to pass in. Every constructor that takes a page size
 * funnels into the last one, which merges the filters and decides paging.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerListAsyncTaskResult;
import ue.core.bas.dao.CustomerDao;
import ue.core.bas.entity.Customer;
import ue.core.bas.vo.CustomerSelectType;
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

public final class LoadCustomerListAsyncTask extends BaseAsyncTask {

    public static final FieldOrder[] debtMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("debt_money")};
    public static final FieldOrder[] debtMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("debt_money")};
    public static final FieldOrder[] createDateAscOrders = new FieldOrder[]{FieldOrder.asc("create_date")};
    public static final FieldOrder[] createDateDescOrders = new FieldOrder[]{FieldOrder.desc("create_date")};
    /**
     * The first key evaluates to 1 when last_trade_date is null and 0 otherwise, so sorting it
     * ascending puts undated customers after dated ones in both the ascending and the descending
     * variant; the date itself is only the second key.
     */
    public static final FieldOrder[] lastTradeDateAscOrders = new FieldOrder[]{FieldOrder.asc("case when last_trade_date is null then 1 else 0 end"),
            FieldOrder.asc("last_trade_date")};
    public static final FieldOrder[] lastTradeDateDescOrders = new FieldOrder[]{FieldOrder.asc("case when last_trade_date is null then 1 else 0 end"),
            FieldOrder.desc("last_trade_date")};
    public static final FieldOrder[] lastVisitDateAscOrders = new FieldOrder[]{FieldOrder.asc("case when last_visit_date is null then 1 else 0 end"),
            FieldOrder.asc("last_visit_date")};
    public static final FieldOrder[] lastVisitDateDescOrders = new FieldOrder[]{FieldOrder.asc("case when last_visit_date is null then 1 else 0 end"),
            FieldOrder.desc("last_visit_date")};
    /**
     * Keeps only customers whose id appears as the customer of some non-deleted biz_order row that
     * also matches OrderVo.IS_RECEIVABLE_WHERE_CLAUSE, which is spliced into the SQL text as is.
     */
    public static final FieldFilter[] receivableMoneyCustomerFilters = new FieldFilter[]{FieldFilter.subquery("id", FieldFilter.Operator.in,
            "( select customer from biz_order o where o.is_deleted = 0 and " + OrderVo.IS_RECEIVABLE_WHERE_CLAUSE + " )")};

    private static final FieldOrder[] nameAscOrders = new FieldOrder[]{FieldOrder.asc("name")};
    private static final FieldFilter salesmanFilter = FieldFilter.eq("salesman", null);
    /**
     * Two parameters on the same column, one built with ge and one with le, so together they can
     * bound a longitude range; their filter values start as null.
     */
    public static final List<FieldFilterParameter> longitudeFieldFilterParameter = Arrays.asList(new FieldFilterParameter("longitude", "longitude",
                    null, FieldFilter.ge("longitude", null)),
            new FieldFilterParameter("longitude", "longitude", null,
                    FieldFilter.le("longitude", null))
    );
    public static final List<FieldFilterParameter> dimensionFieldFilterParameter = Arrays.asList(new FieldFilterParameter("dimension", "dimension",
                    null, FieldFilter.ge("dimension", null)),
            new FieldFilterParameter("dimension", "dimension", null,
                    FieldFilter.le("dimension", null))
    );

    /**
     * Templates for the free-text search, which TypeUtils.toFieldFilterArray combines with
     * likeText in the main constructor.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("name", null),
            FieldFilter.like("code", null),
            FieldFilter.like("contact_person", null),
            FieldFilter.like("mobile", null),
            FieldFilter.like("phone", null),
            FieldFilter.like("email", null),
            FieldFilter.like("address", null),
            FieldFilter.like("pinyin_acronym", null)
    );
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    /**
     * A Boolean rather than boolean, so the main constructor can overwrite this default of false
     * with null, which then reaches findPage unchanged.
     */
    private Boolean includeDeleted = false;
    private CustomerSelectType selectType = CustomerSelectType.all;
    private boolean withVisitInfo;
    private String keyword;

    /**
     * Without a page size, pageable stays null and no filters are set; results are ordered by name
     * ascending.
     */
    public LoadCustomerListAsyncTask(Context context) {
        super(context);
        this.orders = nameAscOrders;
    }

    public LoadCustomerListAsyncTask(Context context, String keyword) {
        super(context);
        this.keyword = keyword;
        this.orders = nameAscOrders;
    }

    /**
     * Delegates with no keyword, selection type all, no visit info and no extra filters.
     */
    public LoadCustomerListAsyncTask(Context context, int pageSize, String likeText, Boolean includeDeleted
            , FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        this(context, pageSize, likeText, includeDeleted, null, CustomerSelectType.all, false, fieldFilterParameters, null, orders);
    }

    public LoadCustomerListAsyncTask(Context context, int pageSize, Boolean includeDeleted
            , CustomerSelectType selectType, boolean withVisitInfo, String likeText, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters,
                                     FieldOrder[] orders) {
        this(context, pageSize, likeText, includeDeleted, null, selectType, withVisitInfo, fieldFilterParameters, fieldFilters, orders);
    }

    public LoadCustomerListAsyncTask(Context context, int pageSize, Boolean includeDeleted, String keyword, CustomerSelectType selectType
            , String likeText, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        this(context, pageSize, likeText, includeDeleted, keyword, selectType, false, fieldFilterParameters, null, orders);
    }

    public LoadCustomerListAsyncTask(Context context, int pageSize, String likeText, Boolean includeDeleted
            , String keyword, CustomerSelectType selectType, boolean withVisitInfo, FieldFilterParameter[] fieldFilterParameters, FieldFilter[] fieldFilters,
                                     FieldOrder[] orders) {
        super(context);
        this.selectType = selectType;
        this.withVisitInfo = withVisitInfo;
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, likeText, fieldFilterParameters);
        // A keyword is dropped when the selection type is customerVisit. selectType is
        // dereferenced only when the keyword is non-empty, so a null selectType with an empty
        // keyword passes here and reaches findPage as null.
        if (StringUtils.isNotEmpty(keyword) && selectType.equals(CustomerSelectType.customerVisit)) {
            keyword = null;
        }
        this.keyword = keyword;
        // Caller filters are appended after the like and parameter filters; a null or empty
        // fieldFilters argument leaves the array from toFieldFilterArray as it is.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        this.orders = orders;
        // A negative size yields no paging object: -1 leaves pageable null, while 0 or 20 build a
        // Pageable of that size.
        if (pageSize < 0) {
            this.pageable = null;
        } else {
            this.pageable = new Pageable(pageSize);
        }
        this.includeDeleted = includeDeleted;
    }

    @Override
    protected LoadCustomerListAsyncTaskResult doInBackground(Void... params) {
        CustomerDao dao = getDao(CustomerDao.class);
        LoadCustomerListAsyncTaskResult result;
        try {
            // All query state prepared in the constructor goes to the DAO in this one call.
            List<Customer> customerList = dao.findPage(includeDeleted, keyword, selectType, withVisitInfo, fieldFilters, orders, pageable);
            result = new LoadCustomerListAsyncTaskResult(customerList);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading customer.", ex);
            result = new LoadCustomerListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading customer.", ex);
            result = new LoadCustomerListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading customer.", ex);
            result = new LoadCustomerListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
