/*
 * Loads signed-difference order rows (SignedDifferenceOrderVO) in the background, filtered by one
 * keyword and by custom field filter parameters. The constructor builds the filters from the name
 * and code templates, stores the orders, and decides paging from pageSize.
 * loadSignDifferenceOrderList passes these to OrderDao.loadSignedDifferenceOrderVO and wraps
 * either the list or an error status. No boss flag takes part in this query.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadSignDifferenceOrderListAsyncTaskResult;
import ue.core.biz.dao.OrderDao;
import ue.core.biz.vo.SignedDifferenceOrderVO;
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
 * 读取签收差异订单列表异步任务。
 */
public final class LoadSignDifferenceOrderListAsyncTask extends BaseAsyncTask<LoadSignDifferenceOrderListAsyncTaskResult> {

    /**
     * These sort constants name fields without a table alias. Each is a shared static array, so
     * callers must leave its contents unchanged.
     */
    public static final FieldOrder[] orderDateAscOrders = new FieldOrder[]{FieldOrder.asc("orderDate")};
    public static final FieldOrder[] orderDateDescOrders = new FieldOrder[]{FieldOrder.desc("orderDate")};

    public static final FieldOrder[] consignDateAscOrders = new FieldOrder[]{FieldOrder.asc("consignDate")};
    public static final FieldOrder[] consignDateDescOrders = new FieldOrder[]{FieldOrder.desc("consignDate")};


    public static final FieldOrder[] wayQtyAscOrders = new FieldOrder[]{FieldOrder.asc("wayQty")};
    public static final FieldOrder[] wayQtyDescOrders = new FieldOrder[]{FieldOrder.desc("wayQty")};


    /**
     * Two like templates with null values, one on bc.name and one on o.code. The constructor
     * passes the single nameCode keyword together with both of them to
     * TypeUtils.toFieldFilterArray.
     */
    private static final List<FieldFilter> nameCodeFieldFilters = Arrays.asList(
            FieldFilter.like("name", null, "bc"), FieldFilter.like("code", null, "o"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * 读取签收差异订单列表异步任务。
     *
     * @param context           应用程序上下文。
     * @param nameCode          客户名称或订单编码。
     * @param fieldFilterParams 自定义字段过滤条件参数。
     * @param orders            数据排序。
     * @param pageSize          页大小，小于0时不分页。
     */
    public LoadSignDifferenceOrderListAsyncTask(Context context, String nameCode,
                                                FieldFilterParameter[] fieldFilterParams, FieldOrder[] orders, int pageSize) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(nameCodeFieldFilters, nameCode, fieldFilterParams);
        // The orders are stored as given, with no default applied, so a null reaches the DAO as
        // null.
        this.orders = orders;
        // A negative size stores a null Pageable, which the constructor's own documentation
        // describes as no paging. For example, -1 gives null and 20 gives new Pageable(20). Zero
        // is not negative, so it still builds Pageable(0).
        if (pageSize < 0) {
            this.pageable = null;
        } else {
            this.pageable = new Pageable(pageSize);
        }

    }

    /**
     * Each exception type maps to its own status, so a failed load still returns a result instead
     * of throwing.
     */
    protected LoadSignDifferenceOrderListAsyncTaskResult loadSignDifferenceOrderList(Void... params) {
        OrderDao dao = getDao(OrderDao.class);
        LoadSignDifferenceOrderListAsyncTaskResult result;
        try {
            // pageable is null here when the task was built with a negative page size.
            List<SignedDifferenceOrderVO> list = dao.loadSignedDifferenceOrderVO(fieldFilters, orders, pageable);
            result = new LoadSignDifferenceOrderListAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading order.", e);
            result = new LoadSignDifferenceOrderListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading order.", e);
            result = new LoadSignDifferenceOrderListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading order.", e);
            result = new LoadSignDifferenceOrderListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Runs the load with no arguments; params are ignored.
        return loadSignDifferenceOrderList();
    }
}
