/*
 * Loads the overall sales-total list on a background task, optionally narrowed by customer and
 * saleman ids. doInBackground calls loadTotalList, which gets a map from SaleTotalDao.findPage. It
 * parses rsSaleTotal as a list of SaleTotalVo and count as a single CountVo, then wraps both in
 * one result. Errors give a status-only result.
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
import ue.core.report.asynctask.result.LoadSaleTotalListAsyncTaskResult;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalVo;

public final class LoadSaleTotalListAsyncTask extends BaseAsyncTask<LoadSaleTotalListAsyncTaskResult> {

    /**
     * Both ids stay null with the one-argument constructor and are passed to findPage as they are.
     */
    private String customerId;
    private String salemanId;

    public LoadSaleTotalListAsyncTask(Context context) {
        super(context);
    }

    public LoadSaleTotalListAsyncTask(Context context, String customerId) {
        super(context);
        this.customerId = customerId;
    }

    public LoadSaleTotalListAsyncTask(Context context, String customerId, String salemanId) {
        super(context);
        this.customerId = customerId;
        this.salemanId = salemanId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTotalList();
    }

    protected LoadSaleTotalListAsyncTaskResult loadTotalList(Void... params) {
        SaleTotalDao dao = getDao(SaleTotalDao.class);
        LoadSaleTotalListAsyncTaskResult asyncTaskResult;
        try {
            // Only the two ids are passed, and no Pageable is built in this task. A null map would
            // make the get calls throw, which ends in ERROR.
            HashMap map = dao.findPage(customerId, salemanId);
            List saleTotalListResult = null;
            CountVo countResult = null;
            if (map.get("rsSaleTotal") != null) {
                saleTotalListResult = JSONUtils.parseArray(map.get("rsSaleTotal").toString(), SaleTotalVo.class);
            }
            // count is parsed as one object with parseObject, while the other tasks here parse
            // their count entries as arrays. An absent key leaves it null.
            if (map.get("count") != null) {
                countResult = JSONUtils.parseObject(map.get("count").toString(), CountVo.class);
            }
            asyncTaskResult = new LoadSaleTotalListAsyncTaskResult(saleTotalListResult, countResult);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            // getErrorStatus derives the status from the exception, whereas DbException always
            // maps to ERROR_DB.
            asyncTaskResult = new LoadSaleTotalListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            // This is the last catch so the db and network cases keep their own statuses.
            asyncTaskResult = new LoadSaleTotalListAsyncTaskResult(AsyncTaskResult.ERROR);

        }
        return asyncTaskResult;
    }
}
