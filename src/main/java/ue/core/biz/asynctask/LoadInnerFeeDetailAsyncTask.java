/*
 * Loads a single inner fee by the id given to the constructor, through InnerFeeDao on a background
 * thread, and returns it or an error status in a result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerFeeDetailAsyncTaskResult;
import ue.core.biz.dao.InnerFeeDao;
import ue.core.biz.vo.InnerFeeVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadInnerFeeDetailAsyncTask extends BaseAsyncTask<LoadInnerFeeDetailAsyncTaskResult> {

    private String innerFeeId;

    public LoadInnerFeeDetailAsyncTask(Context context, String innerFeeId) {
        super(context);

        // Stored without any check; a null or empty id reaches the DAO as it is.
        this.innerFeeId = innerFeeId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.loadInnerFeeDetail();
    }

    protected LoadInnerFeeDetailAsyncTaskResult loadInnerFeeDetail(Void... params) {
        InnerFeeDao dao = this.getDao(InnerFeeDao.class);

        LoadInnerFeeDetailAsyncTaskResult result;
        try {
            // Whatever find returns, null included, is wrapped as the data; only an exception
            // produces an error status.
            InnerFeeVo data = dao.find(this.innerFeeId);

            result = new LoadInnerFeeDetailAsyncTaskResult(data);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading inner fee.", e);
            result = new LoadInnerFeeDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading inner fee.", e);
            result = new LoadInnerFeeDetailAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading inner fee.", e);
            result = new LoadInnerFeeDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
