/*
 * Loads one page of unapproved items in the background, filtered by a keyword and by custom field
 * filter parameters and sorted by the orders given. The constructor builds the filters from the
 * customerName and applicant templates and fixes the page size. loadUnApprovedItemList passes the
 * filters, orders and Pageable to UnApprovedItemDao.findPage and wraps either the list or an error
 * status in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.biz.asynctask.result.LoadUnApprovedItemListAsyncTaskResult;
import ue.core.biz.dao.UnApprovedItemDao;
import ue.core.biz.vo.UnApprovedItemVo;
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
 * 读取未审批事项列表异步任务。
 */
public class LoadUnApprovedItemListAsyncTask extends BaseAsyncTask<LoadUnApprovedItemListAsyncTaskResult> {

    /**
     * Sort constants on columns of the alias rs. Each is a shared static array, so callers must
     * not change its contents.
     */
    public static final FieldOrder[] dateAscOrders = new FieldOrder[]{FieldOrder.asc("apply_date", "rs")};
    public static final FieldOrder[] dateDescOrders = new FieldOrder[]{FieldOrder.desc("apply_date", "rs")};

    public static final FieldOrder[] typesAscOrders = new FieldOrder[]{FieldOrder.asc("type", "rs")};
    public static final FieldOrder[] typesDescOrders = new FieldOrder[]{FieldOrder.desc("type", "rs")};

    public static final FieldOrder[] applicantAscOrders = new FieldOrder[]{FieldOrder.asc("applicant", "rs")};
    public static final FieldOrder[] applicantDescOrders = new FieldOrder[]{FieldOrder.desc("applicant", "rs")};

    /**
     * Two like templates with null values and no table alias, on customerName and on applicant.
     * The constructor passes the keyword together with both of them to
     * TypeUtils.toFieldFilterArray.
     */
    private static final List<FieldFilter> nameApplicantFieldFilters = Arrays.asList(
            FieldFilter.like("customerName", null), FieldFilter.like("applicant", null));

    /**
     * Set once in the constructor and only read by loadUnApprovedItemList.
     */
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * 读取未审批事项列表异步任务。
     *
     * @param context           应用程序上下文。
     * @param pageSize          页大小。
     * @param keyword           关键字。
     * @param fieldFilterParams 自定义字段过滤条件参数。
     * @param orders            数据排序。
     */
    public LoadUnApprovedItemListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] fieldFilterParams, FieldOrder[] orders) {
        super(context);
        fieldFilters = TypeUtils.toFieldFilterArray(nameApplicantFieldFilters, keyword, fieldFilterParams);
        // The orders are stored as given, so a null is passed on to findPage as null.
        this.orders = orders;
        // Every page size builds a Pageable here, zero and negative sizes included. Unlike the
        // signed-difference variant, this task has no unpaged case.
        this.pageable = new Pageable(pageSize);
    }

    /**
     * There is no HttpException branch, so a network failure is reported as ERROR, and only a
     * DbException yields ERROR_DB.
     */
    protected LoadUnApprovedItemListAsyncTaskResult loadUnApprovedItemList(Void... params) {
        UnApprovedItemDao dao = getDao(UnApprovedItemDao.class);
        LoadUnApprovedItemListAsyncTaskResult result;
        try {
            List<UnApprovedItemVo> list = dao.findPage(fieldFilters, orders, pageable);
            result = new LoadUnApprovedItemListAsyncTaskResult(list);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt.", e);
            result = new LoadUnApprovedItemListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt.", e);
            result = new LoadUnApprovedItemListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Params are ignored; the load uses only the state set in the constructor.
        return loadUnApprovedItemList();
    }
}
