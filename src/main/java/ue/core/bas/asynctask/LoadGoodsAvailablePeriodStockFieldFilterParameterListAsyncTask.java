/*
 * Loads the field filter parameters for goods available-period stock from GoodsStockDao and
 * returns them in a LoadFieldFilterParameterListAsyncTaskResult. The parameter names are fixed to
 * the DAO's available-period list and do not depend on the user's role. The query uses the
 * inherited name field plus a fixed second argument. Database, network and other failures are
 * logged and reported as ERROR_DB, a getErrorStatus status or ERROR.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsStockDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadGoodsAvailablePeriodStockFieldFilterParameterListAsyncTask
        extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Each call returns the DAO's static list object itself, not a copy.
        return GoodsStockDao.fieldFilterParameterNamesForAvailablePeriod;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        GoodsStockDao goodsStockDao = getDao(GoodsStockDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result = null;

        try {
            List<FieldFilterParameter> fieldFilterParameters =
                    goodsStockDao.getFieldFilterParameters(name, "lr");

            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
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
