/*
 * Looks up one enterprise by the code given at construction and returns it wrapped in a
 * LoadEnterpriseDetailAsyncTaskResult. The code is kept in a field, so each task instance loads a
 * single enterprise. loadEnterprise queries EnterpriseDao; on failure it logs the exception and
 * returns a result carrying ERROR_DB, a network-derived status or ERROR instead. Unlike its
 * siblings this class is not final, so it can be subclassed.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadEnterpriseDetailAsyncTaskResult;
import ue.core.bas.dao.EnterpriseDao;
import ue.core.bas.entity.Enterprise;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class LoadEnterpriseDetailAsyncTask extends BaseAsyncTask {

    /**
     * The lookup key, fixed for the task's lifetime and passed to find as given, with no null
     * check.
     */
    private String enterpriseCode;

    public LoadEnterpriseDetailAsyncTask(Context context, String enterpriseCode) {
        super(context);

        this.enterpriseCode = enterpriseCode;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadEnterprise((Void[]) params);
    }

    protected LoadEnterpriseDetailAsyncTaskResult loadEnterprise(Void... params) {
        EnterpriseDao enterpriseDao = getDao(EnterpriseDao.class);
        LoadEnterpriseDetailAsyncTaskResult result = null;

        try {
            // The found entity is wrapped as is; what find returns for an unknown code is up to
            // EnterpriseDao, and the result carries that value.
            Enterprise enterprise = enterpriseDao.find(enterpriseCode);

            result = new LoadEnterpriseDetailAsyncTaskResult(enterprise);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading enterprise.", e);

            result = new LoadEnterpriseDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise.", e);

            result = new LoadEnterpriseDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise.", e);

            result = new LoadEnterpriseDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
