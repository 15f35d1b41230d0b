/*
 * Saves one InnerFee on a background thread through InnerFeeDao.save and reports the outcome as an
 * AsyncTaskResult. A normal return gives success. A DbException gives a database error, an
 * HttpException gives a status from getErrorStatus, and any other exception gives a generic error;
 * each is logged first.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerFeeDao;
import ue.core.biz.entity.InnerFee;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 保存内部费用.
 */
public final class SaveInnerFeeAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private InnerFee innerFee;

    public SaveInnerFeeAsyncTask(Context context, InnerFee innerFee) {
        super(context);
        this.innerFee = innerFee;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;
        // 初始化DAO
        InnerFeeDao dao = getDao(InnerFeeDao.class);

        try {
            // 保存内部费用
            dao.save(innerFee);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving innerFee.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving innerFee.", e);
            // The base class maps the network failure to a status; unlike some sibling tasks, no
            // message is copied onto the result.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving innerFee.", e);
            // This is the last catch, so runtime exceptions also end as an error result instead of
            // escaping the task.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
