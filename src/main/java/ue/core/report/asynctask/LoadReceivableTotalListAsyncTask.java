/*
 * Fetches receivable totals and a count on a background thread, optionally narrowed by customer
 * and supplier IDs. The constructors only store those IDs. loadReceivableTotal passes them to
 * ReceivableTotalDao.findPage and parses two entries of the returned map into a SaleTotalVo list
 * and a CountVo. Failures are logged and returned as error-status results rather than thrown.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadReceivableTotalListAsyncTaskResult;
import ue.core.report.dao.ReceivableTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

public class LoadReceivableTotalListAsyncTask extends BaseAsyncTask<LoadReceivableTotalListAsyncTaskResult>
{

    /**
     * Both IDs default to null; the context-only constructor sends both to the DAO as null.
     */
    private String customerId;

    private String supplierId;

    /**
     * 构造所有客户汇总信息检索异步任务
     * @param context 主窗体
     */
    public LoadReceivableTotalListAsyncTask(
            Context context)
    {
        super(context);
    }

    /**
     * 构造单个客户汇总信息检索异步任务
     * @param context 主窗体
     * @param customerId 客户Id
     */
    public LoadReceivableTotalListAsyncTask(
            Context context, String customerId)
    {
        // supplierId stays null with this constructor.
        super(context);
        this.customerId = customerId;
    }

    /**
     * 构造单个客户汇总信息检索异步任务
     * @param context 主窗体
     * @param customerId 客户Id
     * @param supplierId 供应商Id
     */
    public LoadReceivableTotalListAsyncTask(
            Context context, String customerId, String supplierId)
    {
        super(context);
        this.customerId = customerId;
        this.supplierId = supplierId;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Ignores the execute params and returns the typed result as an Object.
        return loadReceivableTotal();
    }

    protected LoadReceivableTotalListAsyncTaskResult loadReceivableTotal(Void... params)
    {
        final ReceivableTotalDao dao = getDao(ReceivableTotalDao.class);
        LoadReceivableTotalListAsyncTaskResult result = null;
        try
        {
            // Only the two IDs are sent. Unlike the order and pre-receipt tasks, this one passes
            // no filters, ordering or Pageable.
            HashMap<String, Object> results = dao.findPage(customerId, supplierId);

            List<SaleTotalVo> vos = null;
            // An absent or null entry leaves vos null instead of producing an empty list.
            if(results.get("rsSaleTotal") != null) {
                String json1 = results.get("rsSaleTotal").toString();
                vos = JSONUtils.parseArray(json1, SaleTotalVo.class);
            }

            CountVo count = null;
            // Here the count is keyed "count" and parsed as a single CountVo object.
            if(results.get("count") != null) {
                String json2 = results.get("count").toString();
                count = JSONUtils.parseObject(json2, CountVo.class);
            }

            result = new LoadReceivableTotalListAsyncTaskResult(vos, count);
        }
        catch (final DbException e)
        {
            LogUtils.e("Encountered a db error when loading Receivable Total List.", e);
            result = new LoadReceivableTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e) {
            // The general Exception catch must stay last so that DB and HTTP failures keep their
            // own statuses.
            LogUtils.e("Encountered a network error when loading Receivable Total List.", e);
            result = new LoadReceivableTotalListAsyncTaskResult(getErrorStatus(e));
        }
        catch (final Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading Receivable Total List.", e);
            result = new LoadReceivableTotalListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Never null on return.
        return result;
    }
}
