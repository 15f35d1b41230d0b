/*
 * Fetches the purchase rates for one rate id through PurchaseRateDao.findPage and parses two
 * entries of the returned map: the rows under "rsPurchaseRate" as PurchaseRateVo objects and the
 * total under "count" as a single CountVo. Both go into a LoadPurchaseRateListAsyncTaskResult, and
 * every exception is turned into an error status on that same result type.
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
import ue.core.report.asynctask.result.LoadPurchaseRateListAsyncTaskResult;
import ue.core.report.dao.PurchaseRateDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.PurchaseRateVo;

public final class LoadPurchaseRateListAsyncTask
                extends
                    BaseAsyncTask<LoadPurchaseRateListAsyncTaskResult> {

    private String rateId;


    public LoadPurchaseRateListAsyncTask(Context context, String rateId) {
        super(context);
        this.rateId = rateId;
    }

    @Override
    protected LoadPurchaseRateListAsyncTaskResult doInBackground(
    Void... params) {
        PurchaseRateDao purchaseRateDao = getDao(PurchaseRateDao.class);
        LoadPurchaseRateListAsyncTaskResult asyncTaskResult;
        try {


            // Only rateId is sent; no filters, orders or Pageable are passed.
            HashMap map =
            purchaseRateDao.findPage(rateId);

            List<PurchaseRateVo> purchaseRateVoList = null;
            if (map.get("rsPurchaseRate") != null)
                purchaseRateVoList =
                JSONUtils.parseArray(
                                                       map.get("rsPurchaseRate").toString(),
                                                       PurchaseRateVo.class);
            // Parsed apart from the row list, so a response may carry rows with no count or a
            // count with no rows, and the missing part stays null.
            CountVo countVo = null;
            if (map.get("count") != null)
                countVo =
                JSONUtils.parseObject(
                                                  map.get("count").toString(),
                                                  CountVo.class);

            asyncTaskResult = new LoadPurchaseRateListAsyncTaskResult(purchaseRateVoList, countVo);

        } catch (DbException dex) {

            // DbException and HttpException are caught ahead of the general Exception, as Java
            // requires. Only the network case derives its status from the exception through
            // getErrorStatus, while a null map or any other failure ends as ERROR.
            LogUtils.e("Encountered a db error when loading Billing Total List.", dex);
            asyncTaskResult = new LoadPurchaseRateListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException netEx) {

            LogUtils.e("Encountered a network error when loading Billing Total List.", netEx);
            asyncTaskResult = new LoadPurchaseRateListAsyncTaskResult(
                            getErrorStatus(netEx));
        } catch (Exception ex) {

            LogUtils.e("Encountered an unknown error when loading Billing Total List.", ex);
            asyncTaskResult = new LoadPurchaseRateListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return asyncTaskResult;
    }

}
