/*
 * Loads a page of inner fee records, with three constructors for three views. Each constructor
 * builds filters from the like filters on category name, code and user name together with the
 * keyword and the parameters. The first adds the caller's status filters. The second also
 * restricts the results to an enterprise user and to fees with no hand-over account. The third
 * restricts them to one hand-over account. doInBackground sends the filters, orders and pageable
 * to InnerFeeDao.findPage and maps failures to statuses.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerFeeListAsyncTaskResult;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.biz.entity.InnerFee;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadInnerFeeListAsyncTask extends BaseAsyncTask<LoadInnerFeeListAsyncTaskResult> {
    /**
     * Presets of one order each, on apply date or status under the f prefix; callers pass one as
     * the orders argument.
     */
    public static final FieldOrder[] applyDateAscOrders = new FieldOrder[]{FieldOrder.asc("apply_date", "f")};
    public static final FieldOrder[] applyDateDescOrders = new FieldOrder[]{FieldOrder.desc("apply_date", "f")};
    public static final FieldOrder[] statusAscOrders = new FieldOrder[]{FieldOrder.asc("status", "f")};
    public static final FieldOrder[] statusDescOrders = new FieldOrder[]{FieldOrder.desc("status", "f")};

    /**
     * Three valueless like filters that every constructor hands to TypeUtils together with the
     * keyword.
     */
    private static final List<FieldFilter> likeFieldFilters = Arrays.asList(
            FieldFilter.like("inner_category_name", null, "f"),
            FieldFilter.like("code", null, "f"),
            FieldFilter.like("enterprise_user_name", null, "f")
    );
    private static final FieldFilter enterpriseUserFieldFilter = FieldFilter.eq("enterprise_user", null, "f");
    /**
     * Each preset pairs a status with the goods payment pay mode; passed as statusFieldFilters,
     * addAll appends both elements, so both conditions join the query.
     */
    public static final FieldFilter[] approvedPayModeGoodsPaymentFielters = {FieldFilter.eq("status", InnerFee.Status.approved, "f"), FieldFilter.eq("pay_mode", InnerFee.PayMode.goodsPayment, "f")};
    public static final FieldFilter[] createdPayModeGoodsPaymentFielters = {FieldFilter.eq("status", InnerFee.Status.created, "f"), FieldFilter.eq("pay_mode", InnerFee.PayMode.goodsPayment, "f")};
    /**
     * Appended only by the constructor that takes an enterprise user id.
     */
    private static final FieldFilter handOverAccountIdNullFieldFilter = FieldFilter.isNull("hand_over_account_id", "f");
    public static final FieldFilter handOverAccountsFieldFilter = FieldFilter.eq("hand_over_account_id", null, "f");

    private FieldFilter[] fieldFilters;
    private Pageable pageable;
    private FieldOrder[] orders;

    public LoadInnerFeeListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] filterParameters,
                                     FieldFilter[] statusFieldFilters, FieldOrder[] orders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(LoadInnerFeeListAsyncTask.likeFieldFilters, keyword, filterParameters);
        // isNotEmpty is false for null and for a zero-length array, so neither adds anything;
        // otherwise addAll appends every element in order.
        if (ArrayUtils.isNotEmpty(statusFieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(fieldFilters, statusFieldFilters);
        }
        this.orders = orders;
        // The page size is fixed once per task; Integer.valueOf only boxes the int.
        this.pageable = new Pageable(Integer.valueOf(pageSize));
    }

    public LoadInnerFeeListAsyncTask(Context context, int pageSize, String keyword, String enterpriseUserId, FieldFilterParameter[] filterParameters,
                                     FieldFilter[] statusFieldFilters, FieldOrder[] orders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(LoadInnerFeeListAsyncTask.likeFieldFilters, keyword, filterParameters);

        // isNotBlank also skips an id made only of whitespace, which the isNotEmpty checks in
        // other tasks would let through.
        if (StringUtils.isNotBlank(enterpriseUserId)) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("enterprise_user", enterpriseUserId, "f"));
        }

        if (ArrayUtils.isNotEmpty(statusFieldFilters)) {
            this.fieldFilters = ArrayUtils.addAll(fieldFilters, statusFieldFilters);
        }

        // Added in this constructor whatever statuses were requested, after all other filters.
        this.fieldFilters = ArrayUtils.add(fieldFilters, handOverAccountIdNullFieldFilter);  //过滤已关联账目的费用

        this.orders = orders;
        this.pageable = new Pageable(Integer.valueOf(pageSize));
    }

    /**
     * This view takes no status filters and no orders, so orders stays null and reaches findPage
     * as null.
     */
    public LoadInnerFeeListAsyncTask(Context context, int pageSize, String keyword, String handOverAcountId, FieldFilterParameter[] filterParameters) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(LoadInnerFeeListAsyncTask.likeFieldFilters, keyword, filterParameters);
        // A blank id adds no account filter, leaving only the keyword and parameter filters.
        if (StringUtils.isNotBlank(handOverAcountId)) {
            handOverAccountsFieldFilter.setValue(handOverAcountId);
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("hand_over_account_id", handOverAcountId, "f"));
        }

        this.pageable = new Pageable(Integer.valueOf(pageSize));
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadInnerFeeList();
    }

    protected LoadInnerFeeListAsyncTaskResult loadInnerFeeList(Void... params) {
        InnerFeeDao innerFeeDao = this.getDao(InnerFeeDao.class);

        LoadInnerFeeListAsyncTaskResult result;
        try {
            // The same fields serve all three views; only what each constructor placed in them
            // differs.
            List<InnerFeeVo> innerFeeList = innerFeeDao.findPage(this.fieldFilters, this.orders, this.pageable);

            result = new LoadInnerFeeListAsyncTaskResult(innerFeeList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inner fee.", e);
            result = new LoadInnerFeeListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inner fee.", e);
            result = new LoadInnerFeeListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inner fee.", e);
            result = new LoadInnerFeeListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
