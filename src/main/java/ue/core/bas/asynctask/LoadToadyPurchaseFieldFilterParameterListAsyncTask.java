/*
 * Fetches the advanced-filter parameters for purchase orders from the report package's
 * PurchaseOrdersDao, using that DAO's published parameter names. Unlike the time-promotion
 * variant, it also catches HttpException, so a network failure yields a status from getErrorStatus
 * instead of the generic ERROR.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.PurchaseOrdersDao;

@SuppressWarnings("UnusedDeclaration")
public class LoadToadyPurchaseFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {
    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the same list object that the DAO holds, so callers see exactly the DAO's names.
        return PurchaseOrdersDao.fieldFilterParameterNames;
    }

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        PurchaseOrdersDao dao = getDao(PurchaseOrdersDao.class);
        try {
            // name comes from the parent LoadFieldFilterParameterListAsyncTask; this class never
            // sets it.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            // The handlers are tried in order: database first, then network, then anything else.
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
