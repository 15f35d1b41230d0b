/*
 * Supplies the filter parameters for the sale-rank report on top of
 * LoadFieldFilterParameterListAsyncTask. getFieldFilterParameterNames chooses between two name
 * lists held by SaleRankDao, depending on the user's login authorization. doInBackground loads the
 * parameter entries for the inherited name and wraps them in a result.
 */
package ue.core.report.asynctask;

import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.SaleRankDao;

public final class LoadSaleRankFieldFilterParameterListAsyncTask
        extends LoadFieldFilterParameterListAsyncTask {


    @Override
    public List<String> getFieldFilterParameterNames() {
        // When the inherited context has the mgmtApp login authorization, the boss-specific name
        // list is used; in every other case the default list is used.
        if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)) {
            return SaleRankDao.fieldFilterParameterNamesForBoss;
        } else {
            return SaleRankDao.fieldFilterParameterNames;
        }
    }

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        SaleRankDao saleRankDao = getDao(SaleRankDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            List<FieldFilterParameter> fieldFilterParameterList =
                    saleRankDao.getFieldFilterParameters(this.name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameterList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
