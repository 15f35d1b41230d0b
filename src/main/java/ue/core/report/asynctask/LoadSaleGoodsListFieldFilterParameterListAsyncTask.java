/*
 * Supplies the filter parameters for the sale-goods report by plugging TruckSaleReportDao into the
 * shared LoadFieldFilterParameterListAsyncTask. getFieldFilterParameterNames reports which
 * parameter names apply. doInBackground loads the parameter entries for the inherited name and
 * wraps them in a result.
 */
package ue.core.report.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.TruckSaleReportDao;

public class LoadSaleGoodsListFieldFilterParameterListAsyncTask
        extends LoadFieldFilterParameterListAsyncTask {


    /**
     * Returns the DAO's static list itself rather than a copy, so any change to that list is seen
     * here too.
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        return TruckSaleReportDao.saleGoodsfieldFilterParameterNames;
    }

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        TruckSaleReportDao truckSaleReportDao = getDao(TruckSaleReportDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            List<FieldFilterParameter> fieldFilterParameterList =
                    truckSaleReportDao.getFieldFilterParameters(this.name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameterList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
