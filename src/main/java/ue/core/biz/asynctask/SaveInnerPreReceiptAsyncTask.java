/*
 * Saves one InnerPreReceipt on a background thread via InnerPreReceiptDao.save, holding the entity
 * from the constructor until doInBackground runs. Exceptions are not rethrown: each is logged and
 * mapped to an AsyncTaskResult. DbException gives a database error, HttpException a
 * network-derived status, and everything else a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.entity.InnerPreReceipt;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 保存内部预收款.
 */
public final class SaveInnerPreReceiptAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    /**
     * Passed to the DAO as given; null is not checked here.
     */
    private InnerPreReceipt innerPreReceipt;

    public SaveInnerPreReceiptAsyncTask(Context context, InnerPreReceipt innerPreReceipt) {
        super(context);
        this.innerPreReceipt = innerPreReceipt;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;
        // 初始化DAO
        InnerPreReceiptDao dao = getDao(InnerPreReceiptDao.class);

        try {
            // 保存内部预收款
            dao.save(innerPreReceipt);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving innerPreReceipt.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving innerPreReceipt.", e);
            // The base class's getErrorStatus derives the status from the exception.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving innerPreReceipt.", e);
            // The broad Exception catch comes last, so the specific handlers above get the first
            // match.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
