/*
 * Fetches daily receivable totals for a date range on a background thread. The constructors only
 * store the range and, optionally, customer and supplier IDs. Any ID they omit stays null and is
 * still passed to ReceivableTotalDao.findDaily. loadReceivableTotalDaily parses the rsSaleTotal
 * entry of the returned map into ReceivableTotalDayVo objects. It maps database, HTTP and any
 * other failure to an error-status result.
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
import ue.core.report.asynctask.result.LoadReceivableTotalDailyListAsyncTaskResult;
import ue.core.report.dao.ReceivableTotalDao;
import ue.core.report.vo.ReceivableTotalDayVo;

public class LoadReceivableTotalDailyListAsyncTask extends BaseAsyncTask<LoadReceivableTotalDailyListAsyncTaskResult>
{

    private String customerId;

    /**
     * Date strings are passed through as given. Nothing here parses them or checks their order, so
     * a begin date after the end date reaches the DAO unchanged.
     */
    private String beginDate;

    private String endDate;

    private String supplierId;

    /**
     * 构造所有客户汇总信息检索异步任务
     * @param context 主窗体
     * @param beginDate 起始日期
     * @param endDate 结束日期
     */
    public LoadReceivableTotalDailyListAsyncTask(
            Context context, String beginDate, String endDate)
    {
        // customerId and supplierId stay null with this constructor and are sent to the DAO as
        // null.
        super(context);
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    /**
     * 构造所有客户汇总信息检索异步任务
     * @param context 主窗体
     * @param beginDate 起始日期
     * @param endDate 结束日期
     * @param customerId 客户Id
     */
    public LoadReceivableTotalDailyListAsyncTask(
            Context context, String beginDate, String endDate, String customerId)
    {
        // Only supplierId stays null here.
        super(context);
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.customerId = customerId;
    }

    /**
     * 构造所有客户汇总信息检索异步任务
     * @param context 主窗体
     * @param beginDate 起始日期
     * @param endDate 结束日期
     * @param customerId 客户Id
     * @param supplierId 所属供应商ID
     */
    public LoadReceivableTotalDailyListAsyncTask(
            Context context, String beginDate, String endDate, String customerId, String supplierId)
    {
        super(context);
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.customerId = customerId;
        this.supplierId = supplierId;
    }


    @Override
    protected Object doInBackground(Object[] params)
    {
        // Called with no arguments; the execute params are not used.
        return loadReceivableTotalDaily();
    }

    protected LoadReceivableTotalDailyListAsyncTaskResult loadReceivableTotalDaily(Void... params)
    {
        final ReceivableTotalDao dao = getDao(ReceivableTotalDao.class);
        LoadReceivableTotalDailyListAsyncTaskResult result = null;
        try
        {
            // Every field goes to the DAO, including nulls for IDs that the constructor did not
            // set.
            HashMap<String, Object> results = dao.findDaily(beginDate, endDate, customerId, supplierId);
            List<ReceivableTotalDayVo> vos = null;
            // Only one entry is read, and this report parses no count. An absent or null entry
            // leaves vos null, and the result is still built as a success.
            if(results.get("rsSaleTotal") != null) {
                String json1 = results.get("rsSaleTotal").toString();
                vos = JSONUtils.parseArray(json1, ReceivableTotalDayVo.class);
            }
            result = new LoadReceivableTotalDailyListAsyncTaskResult(vos);
        }
        catch (final DbException e)
        {
            LogUtils.e("Encountered a db error when loading Receivable Total Daily.", e);
            result = new LoadReceivableTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e) {
            // The catches run from specific to general. DB errors become ERROR_DB, HTTP errors
            // take their status from getErrorStatus, and anything else, parse errors included,
            // becomes ERROR.
            LogUtils.e("Encountered a network error when loading Receivable Total Daily.", e);
            result = new LoadReceivableTotalDailyListAsyncTaskResult(getErrorStatus(e));
        }
        catch (final Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading Receivable Total Daily.", e);
            result = new LoadReceivableTotalDailyListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        // Always assigned by the try block or one of the catches.
        return result;
    }
}
