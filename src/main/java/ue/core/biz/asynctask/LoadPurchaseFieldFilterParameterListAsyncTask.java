/*
 * Loads the field filter parameters for purchases on a background thread.
 * getFieldFilterParameterNames always returns the DAO's one name list.
 * loadPurchaseFilterParameters fetches the parameters for the inherited name field and returns
 * them in a result.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.PurchaseDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadPurchaseFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPurchaseFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return PurchaseDao.fieldFilterParameterNames;
    }

    /**
     * Unlike the pre-receipt variant, network failures get their own branch here: HttpException
     * goes through getErrorStatus. DbException still maps to ERROR_DB and any other exception to
     * ERROR, each after logging.
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadPurchaseFilterParameters(Void... params) {
        final PurchaseDao dao = getDao(PurchaseDao.class);

        try {
            List<FieldFilterParameter> result = dao.getFieldFilterParameters(name);
            return new LoadFieldFilterParameterListAsyncTaskResult(result);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
