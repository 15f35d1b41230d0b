/*
 * Asks the server side, through EnterpriseUserDao, to send an experience captcha to one mobile
 * number in the background. The constructor stores the number, doInBackground forwards to
 * sendCaptcha, and that method calls sendExperienceCaptcha once. Unlike the other tasks here, it
 * returns a SendExperienceCaptchaAsyncTaskResult built from a status code rather than a plain
 * AsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.SendExperienceCaptchaAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public class SendExperienceCaptchaAsyncTask extends BaseAsyncTask {

    /**
     * Mobile number the captcha is sent to; passed to the DAO unchanged.
     */
    private String                          mobile;

    @Override
    protected Object doInBackground(Object... params) {
        return sendCaptcha((Void[]) params);
    }

    public SendExperienceCaptchaAsyncTask(Context context, String mobile) {
        super(context);
        this.mobile = mobile;
    }

    protected SendExperienceCaptchaAsyncTaskResult sendCaptcha(Void... params) {
        EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
        SendExperienceCaptchaAsyncTaskResult result;
        try {
            dao.sendExperienceCaptcha(mobile);
            // Results here are built from status constants because this result type is created
            // from a status code, not from factory methods.
            result = new SendExperienceCaptchaAsyncTaskResult(AsyncTaskResult.SUCCESS);
        } catch (DbException e) {
            LogUtils.e("Encountered a database error while sending captch.", e);
            result = new SendExperienceCaptchaAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error while sending captch.", e);
            // The base class's getErrorStatus derives the status from the network exception.
            result = new SendExperienceCaptchaAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error while sending captch.", e);
            // Any other failure gives the generic error status; none of these results carries a
            // message.
            result = new SendExperienceCaptchaAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
