/*
 * Loads one page of announce messages through AnnounceMessageDao, using filters built from like
 * templates on name and content, a search text and parameters, plus any extra filters the caller
 * supplies. The main constructor merges the filters, appends a creation-date descending order
 * after the caller's orders and sizes a Pageable; doInBackground forwards to loadAnnounceMessages,
 * which runs one findPage query and wraps the list or a failure status in a
 * LoadAnnounceMessageListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadAnnounceMessageListAsyncTaskResult;
import ue.core.bas.dao.AnnounceMessageDao;
import ue.core.bas.entity.AnnounceMessage;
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
 * 加载信息
 */
public final class LoadAnnounceMessageListAsyncTask extends BaseAsyncTask
{

    /**
     * 根据名称升序排序
     */
    private static final FieldOrder[] nameAscOrders = new FieldOrder[]{
        FieldOrder.asc("name")
    };

    /**
     * 根据名称降序排序
     */
    public static final FieldOrder[] nameDescOrders = new FieldOrder[]{
        FieldOrder.desc("name")
    };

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
     * 查找未读信息
     */
    public static final FieldFilter[] isNotReadFilters = new FieldFilter[]{
        FieldFilter.eq("is_read", 0)
    };

    /**
     * 根据信息名称或者内容过滤
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(new FieldFilter[]{
            FieldFilter.like("name", null),
            FieldFilter.like("content", null)
    });

    /**
     * 过滤器
     */
    private FieldFilter[] fieldFilters;

    /**
     * 排序
     */
    private FieldOrder[] sortOrders;

    /**
     * 分页器
     */
    private Pageable pageable;

    /**
     * Convenience form with no extra filters; it passes null, which the other constructor treats
     * the same as an empty array.
     */
    public LoadAnnounceMessageListAsyncTask(Context context,
                                            int pageSize,
                                            String name,
                                            FieldFilterParameter[] parameters,
                                            FieldOrder[] orders)
    {
        this(context, pageSize, name, parameters, null, orders);
    }

    public LoadAnnounceMessageListAsyncTask(Context context,
                                            int pageSize,
                                            String name,
                                            FieldFilterParameter[] parameters,
                                            FieldFilter[] filters,
                                            FieldOrder[] orders)
    {
        super(context);
        // The search filters come from the shared template with like filters on name and content,
        // combined by TypeUtils with the search text and parameters.
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, name, parameters);
        // isNotEmpty is false for null and for a zero-length array, so both skip the merge; a
        // caller could pass isNotReadFilters here to add the is_read = 0 condition.
        if(ArrayUtils.isNotEmpty(filters))
        {
            // addAll returns a new array with the caller's filters after the search filters,
            // leaving both inputs untouched.
            this.fieldFilters = ArrayUtils.addAll(this.fieldFilters, filters);
        }
        // The caller's orders come first and create_date descending is appended as the last key;
        // for example nameAscOrders gives [name asc, create_date desc], and null orders give just
        // a copy of createDateDescOrders.
        this.sortOrders = ArrayUtils.addAll(orders, createDateDescOrders);
        this.pageable = new Pageable(pageSize);
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // The params are not read; the query input was fixed in the constructor.
        return this.loadAnnounceMessages((Void[])params);
    }

    /**
     * 加载信息
     */
    protected LoadAnnounceMessageListAsyncTaskResult loadAnnounceMessages(Void... params)
    {
        AnnounceMessageDao dao = this.getDao(AnnounceMessageDao.class);
        LoadAnnounceMessageListAsyncTaskResult asyncTaskResult;
        try
        {
            // The merged filters, the combined orders and the pager go to a single findPage call.
            List<AnnounceMessage> announceAnnounceMessages = dao.findPage(this.fieldFilters, this.sortOrders, this.pageable);
            asyncTaskResult = new LoadAnnounceMessageListAsyncTaskResult(announceAnnounceMessages);
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when loading announceMessage.", e);
            asyncTaskResult = new LoadAnnounceMessageListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch(HttpException e)
        {
            LogUtils.e("Encountered a network error when loading announceMessage.", e);
            // Network failures get the status from getErrorStatus; database and unknown errors use
            // the shared constants.
            asyncTaskResult = new LoadAnnounceMessageListAsyncTaskResult(getErrorStatus(e));
        }
        catch(Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading announceMessage.", e);
            asyncTaskResult = new LoadAnnounceMessageListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }

}
