/*
 * Loads one page of purchases on a background thread. Both constructors build the filter array
 * from a like template on code, the keyword and the filter parameters. They also store the sort
 * order and make a Pageable for the page index. The second constructor also appends a supplier
 * match when a supplier ID is given. loadPurchaseList hands filters, orders and page to the DAO's
 * findPage and returns the PurchaseVo list or an error status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPurchaseListAsyncTaskResult;
import ue.core.biz.dao.PurchaseDao;
import ue.core.biz.vo.PurchaseVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public class LoadPurchaseListAsyncTask extends BaseAsyncTask<LoadPurchaseListAsyncTaskResult> {

    /**
     * Runs on the background thread and ignores params; the query comes entirely from the
     * constructor's state.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadPurchaseList();
    }

    /**
     * Sort presets on creation date, purchase date and total quantity under the "p" alias, each
     * ascending and descending, for callers to pass as orders.
     */
    public static final FieldOrder[] createDateAscOrders = {FieldOrder.asc("create_date", "p")};
    public static final FieldOrder[] createDateDescOrders = {FieldOrder.desc("create_date", "p")};
    public static final FieldOrder[] purchaseDateAscOrders = {FieldOrder.asc("purchase_date", "p")};
    public static final FieldOrder[] purchaseDateDescOrders = {FieldOrder.desc("purchase_date", "p")};
    public static final FieldOrder[] totalQtyAscOrders = {FieldOrder.asc("total_qty", "p")};
    public static final FieldOrder[] totalQtyDescOrders = {FieldOrder.desc("total_qty", "p")};

    private static final FieldFilter supplierIdFieldFilter = FieldFilter.eq("supplier", null, "p");

    /**
     * A single like template on the purchase code with a null value, handed to TypeUtils with the
     * keyword.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(FieldFilter.like("code", null, "p"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * 查询采购单列表
     */
    public LoadPurchaseListAsyncTask(Context context, int pageIndex, String keyword,
                                     FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        // Plain list query with no supplier restriction; only the keyword and parameter filters
        // apply.
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageIndex);
    }

    /**
     * 查询供应商相关采购列表
     *
     * @param pageIndex       页码
     * @param supplierId      供应商ID
     * @param keyword         查询关键字
     * @param fieldFilterParameters 查询过滤参数
     * @param orders          排序字段
     */
    public LoadPurchaseListAsyncTask(Context context, int pageIndex, String supplierId, String keyword,
                                     FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        // Builds the same base filters as the first constructor before any supplier condition is
        // added.
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilterParameters);

        // A null or empty supplier ID leaves the filters as built. Otherwise one supplier = ID
        // filter is appended to a new array. Example: a built array of two filters plus supplier
        // S1 gives three filters, the last matching S1.
        if (StringUtils.isNotEmpty(supplierId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("supplier", supplierId, "p"));
        }
        this.orders = orders;
        this.pageable = new Pageable(pageIndex);
    }


    /**
     * Runs the paged query and logs any failure. DbException becomes ERROR_DB, HttpException
     * becomes the getErrorStatus value, and any other exception becomes ERROR, so callers read
     * failure from the result.
     */
    protected LoadPurchaseListAsyncTaskResult loadPurchaseList(Void... params) {
        final PurchaseDao dao = getDao(PurchaseDao.class);

        try {
            List<PurchaseVo> purchaseVos = dao.findPage(fieldFilters, orders, pageable);
            return new LoadPurchaseListAsyncTaskResult(purchaseVos);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading purchase.", e);
            return new LoadPurchaseListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading purchase.", e);
            return new LoadPurchaseListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading purchase.", e);
            return new LoadPurchaseListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
