/*
 * Loads the detail lines of one order, by id, in the background. loadOrderDetail asks
 * SaleTotalDao.findOrderDetail for a map and parses rsOrderDetails into SaleTotalOrderDetailVo
 * objects and cOrderDetails into a list of CountVo. It returns both in one result, or a
 * status-only result if anything throws.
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
import ue.core.report.asynctask.result.LoadSaleTotalOrderDetailAsyncTaskResult;
import ue.core.report.dao.SaleTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;

public final class LoadSaleTotalOrderDetailAsyncTask extends BaseAsyncTask<LoadSaleTotalOrderDetailAsyncTaskResult> {

    /**
     * This is the only input and is passed unchecked to findOrderDetail, so a null id reaches the
     * DAO as null.
     */
    private String orderId;

    public LoadSaleTotalOrderDetailAsyncTask(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadOrderDetail();
    }

    protected LoadSaleTotalOrderDetailAsyncTaskResult loadOrderDetail(Void... params) {
        SaleTotalDao dao = getDao(SaleTotalDao.class);
        LoadSaleTotalOrderDetailAsyncTaskResult asyncTaskResult;
        try {
            HashMap map = dao.findOrderDetail(orderId);
            List detailListResult = null;
            List countListResult = null;
            // Each key is checked separately, and a missing one gives null in the result rather
            // than an empty list.
            if (map.get("rsOrderDetails") != null) {
                detailListResult = JSONUtils.parseArray(map.get("rsOrderDetails").toString(), SaleTotalOrderDetailVo.class);
            }
            if (map.get("cOrderDetails") != null) {
                // The count entry is parsed as an array and kept as a list.
                countListResult = JSONUtils.parseArray(map.get("cOrderDetails").toString(), CountVo.class);
            }
            asyncTaskResult = new LoadSaleTotalOrderDetailAsyncTaskResult(detailListResult, countListResult);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            asyncTaskResult = new LoadSaleTotalOrderDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            // This catch stays last so DbException and HttpException keep their own statuses.
            // Every other exception maps to ERROR, including a NullPointerException from a null
            // map.
            asyncTaskResult = new LoadSaleTotalOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR);

        }
        return asyncTaskResult;
    }
}
