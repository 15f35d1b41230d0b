/*
 * Loads the detail lines of one order from doInBackground. loadOrderDetails asks
 * BillingTotalDao.findOrderDetail for the order number given at construction. The "rsOrderDetails"
 * entry of the returned map is parsed as a list of SaleTotalOrderDetailVo and "cOrderDetails" as a
 * list of CountVo, and either is null when its key is absent. Failures are logged and become an
 * error status on the result.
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
import ue.core.report.asynctask.result.LoadBillingTotalOrderDetailAsyncTaskResult;
import ue.core.report.dao.BillingTotalDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SaleTotalOrderDetailVo;

public class LoadBillingTotalOrderDetailAsyncTask extends BaseAsyncTask<LoadBillingTotalOrderDetailAsyncTaskResult>{

    private String orderNumber;

    public LoadBillingTotalOrderDetailAsyncTask(Context context, String orderNumber) {
        super(context);
        this.orderNumber = orderNumber;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadOrderDetails();
    }

    protected LoadBillingTotalOrderDetailAsyncTaskResult loadOrderDetails(Void... params) {
        LoadBillingTotalOrderDetailAsyncTaskResult result;

        final BillingTotalDao dao = getDao(BillingTotalDao.class);

        try {
            // The order number is passed on unchanged; a null number is not checked here and is
            // left to the DAO.
            HashMap resultMap = dao.findOrderDetail(orderNumber);


            List<SaleTotalOrderDetailVo> rsOrderDetailList = null;
            List<CountVo> countVos = null;

            if (resultMap.get("rsOrderDetails") != null) {
                rsOrderDetailList = JSONUtils.parseArray(resultMap.get("rsOrderDetails").toString(),
                        SaleTotalOrderDetailVo.class);
            }

            if (resultMap.get("cOrderDetails") != null) {
                // The counts here are a JSON array, so the result holds a list of CountVo rather
                // than one object.
                countVos = JSONUtils.parseArray(resultMap.get("cOrderDetails").toString(), CountVo.class);
            }

            result = new LoadBillingTotalOrderDetailAsyncTaskResult(rsOrderDetailList, countVos);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading Billing Total Order Detail.", ex);
            result = new LoadBillingTotalOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading Billing Total Order Detail.", ex);
            result = new LoadBillingTotalOrderDetailAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading Billing Total Order Detail.", ex);
            result = new LoadBillingTotalOrderDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
