/*
 * Performs an experience login with a mobile number and captcha through EnterpriseUserDao and
 * wraps the returned user list, or a failure status, in an ExperienceLoginAsyncTaskResult. The
 * constructor stores both inputs, doInBackground forwards to experienceLogin, and each caught
 * exception picks a status so the method returns a result instead of throwing.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.ExperienceLoginAsyncTaskResult;
import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.LoginException;

/**
 * 体验登录{@link ExperienceLoginAsyncTask}
 */
public class ExperienceLoginAsyncTask extends BaseAsyncTask
{

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 验证码
     */
    private String captcha;

    /**
     * Both values are passed unchanged to the DAO; nothing here checks them for null or format.
     */
    public ExperienceLoginAsyncTask(Context context, String mobile, String captcha)
    {
        super(context);
        this.mobile = mobile;
        this.captcha = captcha;
    }

    @Override
    protected Object doInBackground(Object[] objects)
    {
        return this.experienceLogin((Void[])objects);
    }

    /**
     * The params are not read; mobile and captcha come from the fields.
     */
    protected ExperienceLoginAsyncTaskResult experienceLogin(Void... params)
    {
        EnterpriseUserDao dao = this.getDao(EnterpriseUserDao.class);
        ExperienceLoginAsyncTaskResult taskResult;
        try
        {
            List<EnterpriseUserVo> userVoList = dao.experience(mobile, captcha);
            // Success is built from the user list through the list constructor; no status is
            // passed explicitly.
            taskResult = new ExperienceLoginAsyncTaskResult(userVoList);
        }
        catch(LoginException e)
        {
            LogUtils.e("Captcha is incorrect.", e);
            // A LoginException is reported with the captcha status defined on the result subclass,
            // plus the exception message.
            taskResult = new ExperienceLoginAsyncTaskResult(ExperienceLoginAsyncTaskResult.ERROR_CAPTCHA);
            taskResult.setMessage(e.getMessage());
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a database error while experience logining.", e);
            // Database and unknown errors use the shared constants from AsyncTaskResult and carry
            // no message; network errors use getErrorStatus.
            taskResult = new ExperienceLoginAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch(HttpException e)
        {
            LogUtils.e("Encountered a network error while experience logining.", e);
            taskResult = new ExperienceLoginAsyncTaskResult(this.getErrorStatus(e));
        }
        catch(Exception e)
        {
            LogUtils.e("Encountered an unknown error while experience logining.", e);
            taskResult = new ExperienceLoginAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return taskResult;
    }
}
