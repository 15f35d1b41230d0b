/*
 * Loads the delivery filter parameters a user can search by, gated on management authorization.
 * doInBackground calls loadFieldFilterParameters, which asks DeliveryAccountsDao for parameters
 * under the inherited name field. It wraps them, or an error status, in a result.
 * getFieldFilterParameterNames supplies the allowed names, which come back empty without mgmtApp
 * authorization.
 */
package ue.core.biz.asynctask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.DeliveryAccountsDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载送货助手搜索参数列表的AsyncTask（增加了权限）。
 */
public final class LoadDeliveryAccountsFieldFilterParameterListAsyncTask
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
        List<String> names;

        //  用户拥有管理员权限
        if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp))
        {
            // The DAO's shared list itself is returned, not a copy.
            names = DeliveryAccountsDao.fieldFilterParameterNames;
        }
        else
        {
            // A fresh empty ArrayList on each call, so a user without mgmtApp authorization is
            // offered no filter parameter names.
            names = new ArrayList<String>();
        }

        return names;
    }



    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... ps)
    {
        DeliveryAccountsDao deliveryAccountsDao = getDao(DeliveryAccountsDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;

        try
        {
            // name is inherited from the base task; DeliveryAccountsDao resolves the parameters
            // for it.
            List<FieldFilterParameter> fieldFilterParameters = deliveryAccountsDao.getFieldFilterParameters(name);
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
            // Network failures map to the status getErrorStatus derives; db and unknown failures
            // use fixed codes.
            result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        }
        catch (Exception e)
        {
            // The catch-all must stay after the specific clauses, which would otherwise be
            // unreachable and fail to compile.
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
