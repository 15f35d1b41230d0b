/*
 * Asks the server, on a background thread, whether the given app version is current, and turns its
 * reply into a result status. AppDao returns a Message whose status picks the outcome: 0 becomes
 * SUCCESS, 141 a mandatory update and 140 an optional update, and both update results carry the
 * App parsed from the message content. Database, HTTP and other failures are logged and mapped to
 * error statuses rather than thrown to the caller.
 */
package ue.core.sys.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.vo.Message;
import ue.core.exception.DbException;
import ue.core.sys.asynctask.result.CheckAppVersionAsyncTaskResult;
import ue.core.sys.dao.AppDao;
import ue.core.sys.entity.App;

/**
 * APP的检查更新任务
 *
 */
public class CheckAppVersionAsyncTask extends BaseAsyncTask<CheckAppVersionAsyncTaskResult> {

    /**
     * Version string that AppDao formats into the check URL.
     */
    private String version;

    public CheckAppVersionAsyncTask(Context context, String version) {
        super(context);
        this.version = version;
    }

    @Override
    protected CheckAppVersionAsyncTaskResult doInBackground(Void... params) {
        AppDao appDao = getDao(AppDao.class);
        CheckAppVersionAsyncTaskResult result = null;

        try {
            Message message = appDao.checkVersion(version);

            if (message.getStatus() == 0) {
                result = new CheckAppVersionAsyncTaskResult(AsyncTaskResult.SUCCESS);
            } else if (message.getStatus() != 1 && message.getContent() != null) {
                App app = JSONUtils.parseObject(message.getContent(), App.class);

                // Example: status 141 with content gives MANDATORY_UPDATE (101) together with the
                // parsed App.
                if (message.getStatus() == 141) {
                    result = new CheckAppVersionAsyncTaskResult(CheckAppVersionAsyncTaskResult.MANDATORY_UPDATE, app);
                } else if (message.getStatus() == 140) {
                    result = new CheckAppVersionAsyncTaskResult(CheckAppVersionAsyncTaskResult.UNMANDATORY_UPDATE, app);
                }
            }
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when checking appVersion.", e);
            result = new CheckAppVersionAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when checking appVersion.", e);
            // The status comes from the HTTP exception itself, so callers can tell network
            // problems apart from database errors.
            result = new CheckAppVersionAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when checking appVersion.", e);
            result = new CheckAppVersionAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
