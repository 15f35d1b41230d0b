/*
 * Loads one page of hand-over account records in the background. Both constructors build a filter
 * array from the salesman-name like filter, the keyword and the filter parameters, and the second
 * constructor also adds a salesman equality filter when it is given an id. Each task owns a
 * Pageable sized by pageSize. doInBackground passes the filters, orders and pageable to
 * HandOverAccountsDao.findPage and maps database, network and other failures to distinct error
 * statuses.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadHandOverAccountsListAsyncTaskResult;
import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.biz.entity.HandOverAccounts;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadHandOverAccountsListAsyncTask extends BaseAsyncTask<LoadHandOverAccountsListAsyncTaskResult> {
    /**
     * One like filter on salesman_name with no value; both constructors hand it to TypeUtils
     * together with the keyword. Arrays.asList gives a fixed-size list.
     */
    private static final List<FieldFilter> salesmanNameLikeFilters =
            Arrays.asList(new FieldFilter[]{FieldFilter.like("salesman_name", null)});
    /**
     * This filter is a shared static. The constructor builds its own salesman filter for each
     * task and does not change this instance.
     */
    private static final FieldFilter salemanIdFieldFilter = FieldFilter.eq("salesman", null);

    private FieldFilter[] fieldFilters;
    private Pageable pageable;
    private FieldOrder[] orders;

    /**
     * Used when the results are not limited to one salesman; orders may be null and are stored as
     * given.
     */
    public LoadHandOverAccountsListAsyncTask(Context context, int pageSize, String keyword, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(salesmanNameLikeFilters, keyword, filterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    public LoadHandOverAccountsListAsyncTask(Context context, int pageSize, String salesmanId, String keyword, FieldFilterParameter[] filterParameters, FieldOrder[] orders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(salesmanNameLikeFilters, keyword, filterParameters);

        if (StringUtils.isNotEmpty(salesmanId)) {
            // Building a new filter for each task keeps each task's salesman id its own; a null or
            // empty id leaves the results unrestricted by salesman.
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("salesman", salesmanId));
        }

        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadHandOverAccountsList();
    }

    protected LoadHandOverAccountsListAsyncTaskResult loadHandOverAccountsList(Void... params) {
        HandOverAccountsDao dao = this.getDao(HandOverAccountsDao.class);

        LoadHandOverAccountsListAsyncTaskResult result;
        try {
            // Only the page that pageable describes is fetched; nothing here advances pageable, so
            // running the load again asks for the same page.
            List<HandOverAccounts> data = dao.findPage(this.fieldFilters, this.orders, this.pageable);

            result = new LoadHandOverAccountsListAsyncTaskResult(data);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading handOver accounts.", e);
            result = new LoadHandOverAccountsListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading handOver accounts.", e);
            result = new LoadHandOverAccountsListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading handOver accounts.", e);
            result = new LoadHandOverAccountsListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
