package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOweOrderReceivableListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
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
 * load owe order receivable list.
 *
 */
public final class LoadOweOrderReceivableListAsyncTask extends BaseAsyncTask<LoadOweOrderReceivableListAsyncTaskResult> {
    public static final FieldOrder[] orderDateAscOrders = new FieldOrder[]{FieldOrder.asc("order_date", "o")};
    public static final FieldOrder[] orderDateDescOrders = new FieldOrder[]{FieldOrder.desc("order_date", "o")};
    public static final FieldOrder[] receiveDateAscOrders = new FieldOrder[]{FieldOrder.asc("receive_date", "r")};
    /**
     * receive_date belongs to alias r, the receive records joined into the receivable query.
     */
    public static final FieldOrder[] receiveDateDescOrders = new FieldOrder[]{FieldOrder.desc("receive_date", "r")};


    /**
     * Public and static: setValue on a shared instance affects every task and any outside code
     * that holds it.
     */
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "o");
    public static final FieldFilter receiverIdFieldFilter = FieldFilter.eq("receiver", null, "r");
    private static final List<FieldFilter> defaultFieldFilters = Arrays.asList(
            FieldFilter.like("code", null, "o"),
            FieldFilter.like("name", null, "c")
    );

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * constructor LoadOweOrderReceivableListAsyncTask.
     *
     * @param context                       context
     * @param pageSize                      number of items in one page
     * @param keyword                       query keyword
     * @param oweOrderReceivableFieldFilterParams field filter parameters to load owe order receivable money
     * @param oweOrderReceiveFieldFilters   field filters to load owe order receive
     * @param oweOrderReceivableFieldOrders field orders, not used; order date ascending is always applied
     */
    public LoadOweOrderReceivableListAsyncTask(Context context, int pageSize, String keyword,
                                               FieldFilterParameter[] oweOrderReceivableFieldFilterParams,
                                               FieldFilter[] oweOrderReceiveFieldFilters,
                                               FieldOrder[] oweOrderReceivableFieldOrders) {
        super(context);
        // Caller filters are appended after the keyword and parameter filters and are not copied.
        this.fieldFilters = TypeUtils.toFieldFilterArray(defaultFieldFilters, keyword, oweOrderReceivableFieldFilterParams);
        if (ArrayUtils.isNotEmpty(oweOrderReceiveFieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, oweOrderReceiveFieldFilters);
        }
        // The fieldOrders argument is ignored. Results are always in ascending order date, so
        // pages stay stable.
        this.fieldOrders = orderDateAscOrders;
        this.pageable = new Pageable(pageSize);
    }

    /**
     * constructor LoadOweOrderReceivableListAsyncTask.
     *
     * @param context                       context
     * @param pageSize                      number of items in one page
     * @param customerId                    customer id
     * @param keyword                       query keyword
     * @param oweOrderReceivableFieldFilterParams field filter parameters to load owe order receivable money
     * @param oweOrderReceivableFieldOrders field orders, not used; order date ascending is always applied
     */
    public LoadOweOrderReceivableListAsyncTask(Context context, int pageSize, String customerId, String keyword,
                                               FieldFilterParameter[] oweOrderReceivableFieldFilterParams,
                                               FieldOrder[] oweOrderReceivableFieldOrders) {
        // Passes null receive filters, so only the customer filter may be added after delegation.
        this(context, pageSize, keyword, oweOrderReceivableFieldFilterParams,
                null, oweOrderReceivableFieldOrders);
        if (StringUtils.isNotEmpty(customerId)) {
            // Each task builds its own customer filter, so the customer value is not shared.
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("customer", customerId, "o"));
        }
    }

    @Override
    protected Object doInBackground(final Object[] params) {

        return loadOweOrderReceivableList();
    }

    /**
     * load owe order receivable list.
     *
     * @param params not used
     * @return order receivable money list load result
     */
    protected LoadOweOrderReceivableListAsyncTaskResult loadOweOrderReceivableList(Void... params) {
        LoadOweOrderReceivableListAsyncTaskResult result;
        OrderDao orderDao = getDao(OrderDao.class);
        try {
            List<OrderVo> orderReceivableList = orderDao.findOweOrderReceivablePage(
                    this.fieldFilters, this.fieldOrders, this.pageable);


            result = new LoadOweOrderReceivableListAsyncTaskResult(orderReceivableList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading owe order receivable money.", e);
            result = new LoadOweOrderReceivableListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading owe order receivable money.", e);
            result = new LoadOweOrderReceivableListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading owe order receivable money.", e);
            result = new LoadOweOrderReceivableListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
