/*
 * Loads one page of pre-receipts on a background thread, filtered and sorted, with a truck-sale
 * flag passed through to the DAO. All three constructors build the same kinds of state: a filter
 * array from like templates, keyword and parameters, a sort order, a Pageable and the flag. One
 * constructor appends filters supplied by the caller. Another appends customer, positive-balance
 * and finished-status filters for a given customer. loadPreReceiptList hands the flag, filters,
 * orders and page to the DAO's findPage and returns the PreReceiptVo list or an error status.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPreReceiptListAsyncTaskResult;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.entity.PreReceipt;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadPreReceiptListAsyncTask extends BaseAsyncTask<LoadPreReceiptListAsyncTaskResult> {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPreReceiptList();
    }

    /**
     * Sort presets on pre-receipt date, money and balance under the "p" alias, each in ascending
     * and descending form, for callers to pass as orders.
     */
    public static final FieldOrder[] preReceiptDateAscOrders = {FieldOrder.asc("pre_receipt_date", "p")};
    public static final FieldOrder[] preReceiptDateDescOrders = {FieldOrder.desc("pre_receipt_date", "p")};
    public static final FieldOrder[] preReceiptMoneyAscOrders = {FieldOrder.asc("pre_receipt_money", "p")};
    public static final FieldOrder[] preReceiptMoneyDescOrders = {FieldOrder.desc("pre_receipt_money", "p")};
    public static final FieldOrder[] preReceiptBalanceAscOrders = {FieldOrder.asc("balance", "p")};
    public static final FieldOrder[] preReceiptBalanceDescOrders = {FieldOrder.desc("balance", "p")};

    private static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customer", null, "p");
    private static final FieldFilter positiveBalanceFilter = FieldFilter.gt("balance", 0, "p");
    private static final FieldFilter finishedFilter = FieldFilter.eq("status", PreReceipt.Status.finished, "p");
    private static final FieldFilter truckSaleFilter = FieldFilter.eq("isTruckSale", "true", "p");

    /**
     * Like templates with null values: one on code under alias "p" and one on name under alias
     * "c". They are handed to TypeUtils with the keyword.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("code", null, "p"), FieldFilter.like("name", null, "c"));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;
    private Boolean truckSale;

    /*
     * 查询预收单列表
     */
    public LoadPreReceiptListAsyncTask(Context context, int pageIndex, String keyword, Boolean truckSale, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        // Delegates with null extra filters, which the next constructor skips. The two
        // seven-argument constructors differ only in parameter types. A call with bare null
        // arguments in the positions where they differ is therefore ambiguous and needs a cast.
        this(context, pageIndex, keyword, truckSale, fieldFilterParameters, null, orders);
    }

    /*
     * 查询预收单列表，可附加额外的过滤条件
     */
    public LoadPreReceiptListAsyncTask(Context context, int pageIndex, String keyword,
                                       Boolean truckSale, FieldFilterParameter[] fieldFilterParameters,
                                       FieldFilter[] fieldFilters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilterParameters);
        // Null or empty extra filters leave the built array as it is; otherwise they are appended
        // after it. Example: two built filters plus one extra give a three-element array with the
        // extra filter last.
        if (ArrayUtils.isNotEmpty(fieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, fieldFilters);
        }
        this.orders = orders;
        this.pageable = new Pageable(pageIndex);

        this.truckSale = truckSale;
    }

    /*
     * 查询客户相关预收单列表，指定客户时只查余额大于 0 且已完成的预收单
     */
    public LoadPreReceiptListAsyncTask(Context context, int pageIndex, String customerId, String keyword, Boolean truckSale,
                                       FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilterParameters);

        // A null or empty customer ID adds nothing. Otherwise three filters are appended in order:
        // customer equal to the ID, balance > 0, and status finished. A query then matches only
        // that customer's finished pre-receipts that still have a balance.
        if (StringUtils.isNotEmpty(customerId)) {
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("customer", customerId, "p"));

            this.fieldFilters = ArrayUtils.add(this.fieldFilters, positiveBalanceFilter);

            this.fieldFilters = ArrayUtils.add(this.fieldFilters, finishedFilter);
        }
        this.orders = orders;
        this.pageable = new Pageable(pageIndex);
        this.truckSale = truckSale;
    }


    /**
     * Runs the paged query and logs any failure. DbException maps to ERROR_DB, HttpException to
     * the getErrorStatus value, and any other exception to ERROR.
     */
    protected LoadPreReceiptListAsyncTaskResult loadPreReceiptList(Void... params) {
        final PreReceiptDao dao = getDao(PreReceiptDao.class);

        try {
            List<PreReceiptVo> result = dao.findPage(this.truckSale, fieldFilters, orders, pageable);
            return new LoadPreReceiptListAsyncTaskResult(result);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading preReceipts.", e);
            return new LoadPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading preReceipts.", e);
            return new LoadPreReceiptListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading preReceipts.", e);
            return new LoadPreReceiptListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
