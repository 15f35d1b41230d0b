/*
 * Fetches the detail rows of one purchase rate, chosen by id and type, through
 * PurchaseRateDao.findDetailPage. It parses the JSON under "rsPurchaseRateDetail" into
 * PurchaseRateDetailVo objects and returns them in a LoadPurchaseRateDetailListAsyncTaskResult. No
 * filters, orders or Pageable are sent, and both keys are fixed when the task is built.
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
import ue.core.report.asynctask.result.LoadPurchaseRateDetailListAsyncTaskResult;
import ue.core.report.dao.PurchaseRateDao;
import ue.core.report.vo.PurchaseRateDetailVo;

public final class LoadPurchaseRateDetailListAsyncTask
        extends
        BaseAsyncTask<LoadPurchaseRateDetailListAsyncTaskResult> {

    private String rateId;

    private String rateType;

    public LoadPurchaseRateDetailListAsyncTask(Context context, String rateId, String rateType) {
        super(context);
        this.rateId = rateId;
        this.rateType = rateType;
    }

    @Override
    protected LoadPurchaseRateDetailListAsyncTaskResult doInBackground(
            Void... params) {
        PurchaseRateDao purchaseRateDao = getDao(PurchaseRateDao.class);
        LoadPurchaseRateDetailListAsyncTaskResult asyncTaskResult;
        try {


            // rateId and rateType are not checked here, so null values reach the DAO as they are.
            HashMap map = purchaseRateDao.findDetailPage(rateId, rateType);

            // A missing or null "rsPurchaseRateDetail" entry leaves the list null, and that null
            // list is returned as a normal result, not as an error.
            List<PurchaseRateDetailVo> purchaseRateDetailVoList = null;
            if (map.get("rsPurchaseRateDetail") != null)
                purchaseRateDetailVoList = JSONUtils.parseArray(
                        map.get("rsPurchaseRateDetail").toString(),
                        PurchaseRateDetailVo.class);

            asyncTaskResult = new LoadPurchaseRateDetailListAsyncTaskResult(purchaseRateDetailVoList);

        } catch (DbException dex) {

            // DbException and HttpException must come before the Exception catch. That last catch
            // also takes the NullPointerException a null map would cause, and it ends as ERROR.
            LogUtils.e("Encountered a db error when loading Billing Total List.", dex);
            asyncTaskResult = new LoadPurchaseRateDetailListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException netEx) {

            LogUtils.e("Encountered a network error when loading Billing Total List.", netEx);
            asyncTaskResult = new LoadPurchaseRateDetailListAsyncTaskResult(
                    getErrorStatus(netEx));
        } catch (Exception ex) {

            LogUtils.e("Encountered an unknown error when loading Billing Total List.", ex);
            asyncTaskResult = new LoadPurchaseRateDetailListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }

}
