/*
 * Updates an enterprise user, together with a list of related keys, through EnterpriseUserDao.
 * When the edited user is the current user, it also reloads the copy held by PrincipalUtils. The
 * constructors decide what the DAO receives as the key list, and runUpdate performs the update and
 * then the refresh, in that order. Exceptions from either step become an AsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.entity.EnterpriseUser;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 更新企业用户异步任务.
 * 
 */
public final class UpdateEnterpriseUserAsyncTask extends BaseAsyncTask {

    /** 企业用户 */
    private EnterpriseUser user;
    /** 关联主键列表 */
    private List<String> ids;

    /**
     * A null ids argument is replaced with an empty list, so on this path the DAO never receives a
     * null list.
     */
    public UpdateEnterpriseUserAsyncTask(Context context, EnterpriseUser user, List<String> ids) {
        super(context);
        this.user = user;
        if (ids == null) {
            this.ids = Collections.emptyList();
        } else {
            this.ids = ids;
        }
    }

    /**
     * This constructor passes null, not an empty list, to the DAO as the key list.
     */
    public UpdateEnterpriseUserAsyncTask(Context context, EnterpriseUser user) {
        super(context);
        this.user = user;
        this.ids = null;
    }

    protected AsyncTaskResult runUpdate(Void... params) {
        EnterpriseUserDao enterpriseUserDao = getDao(EnterpriseUserDao.class);

        AsyncTaskResult result;

        try {
            // The refresh below runs only after this update returns. A user whose id differs from
            // the current id is left alone. An exception from the id check or the refresh ends in
            // the generic error branch after the update has already run.
            enterpriseUserDao.update(user, ids);

            // 更新当前用户
            if (PrincipalUtils.getId(context).equals(user.getId())) {
                PrincipalUtils.refresh(context, user);
            }

            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating enterprise user.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating enterprise user.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating enterprise user.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating enterprise user.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return runUpdate(params);
    }

}
