/*
 * Loads one page of owe-order receive records on a background thread and returns them, or an error
 * status, in a result object. The constructor builds a FieldFilter array from the keyword and
 * filter parameters, keeps the caller's sort order and makes a Pageable for the page index.
 * doInBackground then calls loadOweOrderReceiveList, which passes these three to the DAO's
 * findPage. A caller can pass one of the two public receive-date orders as the sort.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadOweOrderReceiveListAsyncTaskResult;
import ue.core.biz.dao.OweOrderReceiveDao;
import ue.core.biz.entity.OweOrderReceive;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadOweOrderReceiveListAsyncTask extends BaseAsyncTask<LoadOweOrderReceiveListAsyncTaskResult> {

    /**
     * Runs on the background thread and ignores params; all input comes from the state set in the
     * constructor.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadOweOrderReceiveList();
    }

    /**
     * Sort presets on receive_date under the "o" alias, one ascending and one descending, for
     * callers to pass as orders.
     */
    public static final FieldOrder[] receiveDateAscOrders = {FieldOrder.asc("receive_date", "o")};
    public static final FieldOrder[] receiveDateDescOrders = {FieldOrder.desc("receive_date", "o")};

    /**
     * Like-filter templates on salesman_name and receiver_name with null values. They are handed
     * to TypeUtils together with the keyword when the filter array is built.
     */
    private static final List<FieldFilter> likeFilters = Arrays.asList(FieldFilter.like("salesman_name", null),
            FieldFilter.like("receiver_name", null));

    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    private Pageable pageable;

    /**
     * 按页查询 OweOrderReceive 列表
     *
     * @param pageIndex       页码
     * @param keyword         查询关键字
     * @param fieldFilterParameters 查询过滤参数
     * @param orders          排序字段
     */
    public LoadOweOrderReceiveListAsyncTask(Context context, int pageIndex, String keyword,
                                            FieldFilterParameter[] fieldFilterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, fieldFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageIndex);
    }



    /**
     * Logs each failure first. Catches run from specific to general: DbException gives ERROR_DB,
     * HttpException gives the status from getErrorStatus, and any other exception gives ERROR.
     * Callers therefore learn of failure from the result instead of an exception.
     */
    protected LoadOweOrderReceiveListAsyncTaskResult loadOweOrderReceiveList(Void... params) {
        final OweOrderReceiveDao dao = getDao(OweOrderReceiveDao.class);

        try {
            List<OweOrderReceive> result = dao.findPage(fieldFilters, orders, pageable);
            return new LoadOweOrderReceiveListAsyncTaskResult(result);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading oweOrderReceive list.", e);
            return new LoadOweOrderReceiveListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading oweOrderReceive list.", e);
            return new LoadOweOrderReceiveListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading oweOrderReceive list.", e);
            return new LoadOweOrderReceiveListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
