/*
 * Loads one page of accounts through AccountDao, filtered by account name and optional extra
 * parameters, and optionally by account id. The constructors build the filter array, keep the
 * caller's sort order and create a Pageable of the given size; doInBackground then forwards to
 * loadAccounts, which runs a single findPage query and wraps the list or a failure status in a
 * LoadAccountListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadAccountListAsyncTaskResult;
import ue.core.bas.dao.AccountDao;
import ue.core.bas.entity.Account;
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
 * 加载账号{@link LoadAccountListAsyncTask}
 */
public final class LoadAccountListAsyncTask extends BaseAsyncTask
{

    /**
     * 根据账号名称过滤
     */
    private static final List<FieldFilter> nameFilters = Arrays.asList(new FieldFilter[]{
        FieldFilter.like("name", null)
    });

    /**
     * 根据账号编号过滤
     */
    public static final FieldFilter accountIdFieldFilter = FieldFilter.eq("id", null);

    /**
     * 根据创建时间升序排序
     */
    public static final FieldOrder[] createDateAscOrders = new FieldOrder[]{
        FieldOrder.asc("create_date")
    };

    /**
     * 根据创建时间降序排序
     */
    public static final FieldOrder[] createDateDescOrders = new FieldOrder[]{
        FieldOrder.desc("create_date")
    };

    /**
     * 过滤器
     */
    private FieldFilter[] fieldFilters;

    /**
     * 排序
     */
    private FieldOrder[] orders;

    /**
     * 分页器
     */
    private Pageable pageable;

    /**
     * Variant without an id: the filters come only from the name and parameters, so no id
     * restriction is applied.
     */
    public LoadAccountListAsyncTask(Context context, int pageSize, String name, FieldFilterParameter[] parameters,
            FieldOrder[] orders)
    {
        super(context);
        // The array is built by TypeUtils from the shared name-filter template, the search text
        // and the extra parameters.
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, name, parameters);
        // The caller's array is stored as given with no default order added, unlike the
        // announce-message task, which appends a creation-date order.
        this.orders = orders;
        // Each task gets a fresh Pageable sized by pageSize, which findPage receives as the paging
        // information.
        this.pageable = new Pageable(pageSize);
    }

    /**
     * Same as the other constructor, but can also restrict results to a single account id.
     */
    public LoadAccountListAsyncTask(Context context,
                                    int pageSize,
                                    String accountId,
                                    String name,
                                    FieldFilterParameter[] parameters,
                                    FieldOrder[] orders)
    {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameFilters, name, parameters);
        // isNotEmpty is false for both null and the empty string, so either value leaves the
        // filters as built from the name and parameters; for example accountId "" adds nothing,
        // while "A1" appends one eq filter on id.
        if(StringUtils.isNotEmpty(accountId))
        {
            // The id filter is built for this task only, so other tasks keep their own values.
            // ArrayUtils.add returns a new array one element longer with the id filter last.
            this.fieldFilters = ArrayUtils.add(this.fieldFilters, FieldFilter.eq("id", accountId));
        }
        this.orders = orders;
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The params are not read; all query input was fixed in the constructor.
        return this.loadAccounts((Void[])params);
    }

    /**
     * 加载账号
     */
    protected LoadAccountListAsyncTaskResult loadAccounts(Void... params)
    {
        AccountDao dao = this.getDao(AccountDao.class);
        LoadAccountListAsyncTaskResult asyncTaskResult;
        try
        {
            // One call fetches the page; the filters, orders and pager all come from the fields
            // set at construction.
            List<Account> accounts = dao.findPage(this.fieldFilters, this.orders, this.pageable);
            asyncTaskResult = new LoadAccountListAsyncTaskResult(accounts);
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when loading accounts.", e);
            asyncTaskResult = new LoadAccountListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch(HttpException e)
        {
            LogUtils.e("Encountered a network error when loading accounts.", e);
            // Network failures take the status from getErrorStatus; database and unknown errors
            // use the shared constants.
            asyncTaskResult = new LoadAccountListAsyncTaskResult(getErrorStatus(e));
        }
        catch(Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading accounts.", e);
            asyncTaskResult = new LoadAccountListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }

}
