/*
 * Checks through MapLocationDao whether a sign-in has happened today, for the given flag, source
 * id and source type, and wraps the String answer in a CheckTodaySignAsyncTaskResult. All three
 * inputs come from the constructor. Failures build the same result type from a status: ERROR_DB, a
 * status from getErrorStatus, or ERROR.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.CheckTodaySignAsyncTaskResult;
import ue.core.biz.dao.MapLocationDao;
import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 判断是否签到异步任务
 */
public final class CheckTodaySignAsyncTask extends BaseAsyncTask<CheckTodaySignAsyncTaskResult> {

    // 签到类型
    private Boolean checkFlag;
    // 签到来源id
    private String sourceId;
    // 签到来源类型
    private MapLocation.Type type;

    @Override
    protected Object doInBackground(Object[] os) {
        // Arguments are unused; the query relies only on the fields set in the constructor.
        return loadCheckTodaySign();
    }

    /**
     * 初始化判断是否签到异步任务
     *
     * @param context         上下文
     * @param checkFlag       签到类型
     */
    public CheckTodaySignAsyncTask(Context context, Boolean checkFlag, String sourceId, MapLocation.Type type) {
        // checkFlag is a boxed Boolean, so null can be passed through to the DAO unchanged.
        super(context);
        this.checkFlag = checkFlag;
        this.sourceId = sourceId;
        this.type = type;
    }

    /**
     * 查询今天是否已签到
     *
     * @param params 不需要参数
     * @return 查询结果
     */
    protected CheckTodaySignAsyncTaskResult loadCheckTodaySign(Void... params) {
        CheckTodaySignAsyncTaskResult result;

        MapLocationDao dao = getDao(MapLocationDao.class);
        try {
            // Inputs go to the DAO in the order flag, source id, type; the answer string is
            // wrapped unchanged.
            String checkTodaySign = dao.checkTodaySign(this.checkFlag, this.sourceId, this.type);
            result = new CheckTodaySignAsyncTaskResult(checkTodaySign);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading checkTodaySign.", e);
            result = new CheckTodaySignAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading checkTodaySign.", e);

            // The network status is derived from the exception rather than fixed.
            result = new CheckTodaySignAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading checkTodaySign.", e);
            // The catch-all turns any other exception into ERROR, so a result is always returned.
            result = new CheckTodaySignAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
