/*
 * Loads one enterprise user, as an EnterpriseUserVo, by the user code given to the constructor,
 * and packages it in a LoadEnterpriseUserDetailAsyncTaskResult. The work runs in
 * loadEnterpriseUser, reached from doInBackground. Any exception from the DAO is logged and
 * replaced by a status result, so callers inspect the result instead of catching.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadEnterpriseUserDetailAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadEnterpriseUserDetailAsyncTask extends BaseAsyncTask {

    /**
     * The user code to look up; set once in the constructor and read only by loadEnterpriseUser.
     */
    private String userCode;

    public LoadEnterpriseUserDetailAsyncTask(Context context, String userCode) {
        super(context);

        this.userCode = userCode;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadEnterpriseUser((Void[]) params);
    }

    protected LoadEnterpriseUserDetailAsyncTaskResult loadEnterpriseUser(Void... params) {
        EnterpriseUserDao enterpriseUserDao = getDao(EnterpriseUserDao.class);
        LoadEnterpriseUserDetailAsyncTaskResult result = null;

        try {
            // find returns an EnterpriseUserVo rather than the EnterpriseUser entity, and it is
            // wrapped unchanged.
            EnterpriseUserVo enterpriseUserVo = enterpriseUserDao.find(userCode);

            result = new LoadEnterpriseUserDetailAsyncTaskResult(enterpriseUserVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise user.", e);

            result = new LoadEnterpriseUserDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);

            // Network failures carry the status from getErrorStatus, while database failures use
            // the fixed ERROR_DB.
            result = new LoadEnterpriseUserDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);

            result = new LoadEnterpriseUserDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
