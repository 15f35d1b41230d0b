/*
 * Supplies the custom field filter parameters for receipts. doInBackground calls
 * loadFieldFilterParameters, which asks the ReceiptDao for the parameters under the inherited name
 * field and wraps them in a result. getFieldFilterParameterNames picks which name list applies
 * from the current login's authorizations.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.ReceiptDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 读取收款自定义字段过滤条件列表异步任务。
 */
public class LoadReceiptFieldFilterParameterListAsyncTask extends
        LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object... params) {
        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // A login that holds the mgmtApp authorization gets the boss list of names, and every
        // other login gets the normal list.
        if (PrincipalUtils.isLoginAuthorizationIn(context, LoginAuthorization.mgmtApp)) {
            return ReceiptDao.fieldFilterParameterNamesForBoss;
        } else {
            return ReceiptDao.fieldFilterParameterNames;
        }
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        ReceiptDao dao = getDao(ReceiptDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name is inherited from the parent class and goes to the DAO as it stands, with no
            // null check here.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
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
