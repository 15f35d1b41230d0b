/*
 * Loads the fee filter parameters for a search screen in the background.
 * getFieldFilterParameterNames picks the names by the user's last role. loadFieldFilterParameters
 * asks FeeDao for the parameters under the inherited name field and wraps them, or an error
 * status, in a result. The class is not final; a subclass in this package overrides only the names
 * and keeps this loading.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.entity.EnterpriseUser;
import ue.core.biz.dao.FeeDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载搜索参数列表的AsyncTask。
 */
public class LoadFeeFieldFilterParameterListAsyncTask
        extends LoadFieldFilterParameterListAsyncTask
{
    @Override
    protected Object doInBackground(Object... params)
    {
        // Params are ignored; the lookup key is the inherited name field.
        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames()
    {
        // The role constant sits on the left of equals, so a null last role falls to the default
        // list. Factory salesmen get the NotBrand variant.
        if (EnterpriseUser.Role.factorySalesman.equals(PrincipalUtils.getLastRole(context)))
        {
            return FeeDao.fieldFilterParameterNamesNotBrand;
        }
        else
        {
            return FeeDao.fieldFilterParameterNames;
        }
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... ps)
    {
        FeeDao feeDao = getDao(FeeDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;

        try
        {
            // name comes from the base task; FeeDao resolves the parameters for it.
            List<FieldFilterParameter> fieldFilterParameters = feeDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        }
        catch (DbException e)
        {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e)
        {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // Network errors get the status derived by getErrorStatus.
            result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        }
        catch (Exception e)
        {
            // The generic catch stays last; placed earlier, it would make the specific clauses
            // unreachable.
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
