/*
 * Signs a user in with a name and password through EnterpriseUserDao.login and returns the array
 * of EnterpriseUserVo it gives back. Each failure kind becomes its own status, so the caller can
 * tell a bad credential from a database or network problem.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoginAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.LoginException;

@SuppressWarnings("UnusedDeclaration")
public final class LoginAsyncTask extends BaseAsyncTask {
    private String name;
    private String password;

    public LoginAsyncTask(Context context, String name, String password) {
        super(context);
        this.name = name;
        this.password = password;
    }

    @Override
    protected LoginAsyncTaskResult doInBackground(Void... params) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        try {
            // The whole array returned by login is passed on; no single entry is picked here.
            final EnterpriseUserVo[] enterpriseUserVos = dao.login(name, password);
            return new LoginAsyncTaskResult(enterpriseUserVos);
        } catch (LoginException e) {
            // LoginException is caught first, so wrong credentials report ERROR_LOGIN before the
            // database, network and catch-all handlers get a chance. ERROR_LOGIN is a code defined
            // on LoginAsyncTaskResult itself.
            LogUtils.e("Name or password is incorrect.", e);
            return new LoginAsyncTaskResult(LoginAsyncTaskResult.ERROR_LOGIN);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when logining.", e);
            return new LoginAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when logining.", e);
            return new LoginAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when logining.", e);
            return new LoginAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
