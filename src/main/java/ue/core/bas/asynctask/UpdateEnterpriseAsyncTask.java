/*
 * Saves an edited enterprise through EnterpriseDao, then refreshes the enterprise name cached by
 * PrincipalUtils. It returns an AsyncTaskResult telling the caller which kind of failure, if any,
 * happened. doInBackground only forwards to runUpdate.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseDao;
import ue.core.bas.entity.Enterprise;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 企业更新后台任务.
 * 
 */
public class UpdateEnterpriseAsyncTask extends BaseAsyncTask {

    /** 企业 */
    private Enterprise enterprise;

    public UpdateEnterpriseAsyncTask(Context context, Enterprise enterprise) {
        super(context);
        this.enterprise = enterprise;
    }

    protected AsyncTaskResult runUpdate(Void... params) {
        EnterpriseDao enterpriseDao = getDao(EnterpriseDao.class);

        AsyncTaskResult result;
        try {
            // The cached name is written only after this call returns, so a failed update leaves
            // the cache as it was. If the cache write itself throws, the generic branch reports an
            // error even though the update already ran.
            enterpriseDao.update(enterprise);

            // 更新企业缓存信息
            PrincipalUtils.setEnterpriseName(context, enterprise.getName());

            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating enterprise.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating enterprise.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating enterprise.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // A dirty-data conflict keeps the exception text in the result. The db, network and
            // unknown branches do not.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating enterprise.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return runUpdate(params);
    }
}
