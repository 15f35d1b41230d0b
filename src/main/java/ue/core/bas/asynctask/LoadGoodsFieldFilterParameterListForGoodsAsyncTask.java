/*
 * Loads the filter parameters offered on the goods list, with a set of parameter names that
 * depends on the user's role. getFieldFilterParameterNames reads the last role recorded by
 * PrincipalUtils for the context. It returns fieldFilterParameterNamesNotBrand for factorySalesman
 * and fieldFilterParameterNames for every other role. The background call asks GoodsDao for the
 * parameters of the inherited name; a DbException becomes ERROR_DB and any other exception becomes
 * ERROR.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 商品列表加载字段过滤条件异步任务
 */
public class LoadGoodsFieldFilterParameterListForGoodsAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    /**
     * Same object as GoodsDao.enabledStatusFieldFilterParameter, also reachable through this
     * class.
     */
    public final static FieldFilterParameter enabledStatusFieldFilterParameter = GoodsDao.enabledStatusFieldFilterParameter;

    @Override
    protected Object doInBackground(Object... params) {
        return loadFieldFilterParameterList((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // The role is read on each call, so the returned list follows the current role. Calling
        // equals on the constant sends a null role to the else branch.
        if (EnterpriseUser.Role.factorySalesman.equals(PrincipalUtils.getLastRole(context))) {
            return GoodsDao.fieldFilterParameterNamesNotBrand;
        } else {
            return GoodsDao.fieldFilterParameterNames;
        }
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void... parameters) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            List<FieldFilterParameter> fieldFilterParameters = goodsDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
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
