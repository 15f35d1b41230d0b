/*
 * Saves and invites one enterprise user in the background and reports the outcome as an
 * AsyncTaskResult. The constructor stores the user, doInBackground forwards to
 * saveAndInviteEnterpriseUser, and that method gets an EnterpriseUserDao from the base class. Both
 * saving and inviting happen inside one DAO call, so the task has no step between them. Failures
 * are logged and mapped to database, network, already-exists or generic error statuses.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveAndInviteEnterpriseUserAsyncTask extends BaseAsyncTask {

    /**
     * User to save and invite; passed straight to the DAO.
     */
    private EnterpriseUser user;

    @Override
    protected Object doInBackground(Object... args) {
        return saveAndInviteEnterpriseUser((Void[]) args);
    }

    public SaveAndInviteEnterpriseUserAsyncTask(Context context, EnterpriseUser user) {
        super(context);
        this.user = user;
    }

    protected AsyncTaskResult saveAndInviteEnterpriseUser(Void... args) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        AsyncTaskResult result;
        try {
            // Success is reported only if saveAndInvite returns without throwing.
            dao.saveAndInvite(user);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving enterprise user.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving enterprise user.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (AlreadyExistsException e) {
            LogUtils.e("The mobile already exists.", e);
            // An already-exists failure keeps the exception message on the result so the caller
            // can tell the user what clashed.
            result = AsyncTaskResult.errorAlreadyExists();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving enterprise user.", e);
            // Any exception not handled above ends here and gives a plain error with no message.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
