/*
 * Fetches one pre-receipt by ID on a background thread and returns it in a result object, or an
 * error status if the lookup fails. The constructor stores the ID, and doInBackground calls
 * loadPreReceiptDetail, which makes a single DAO find.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadPreReceiptDetailAsyncTaskResult;
import ue.core.biz.dao.PreReceiptDao;
import ue.core.biz.vo.PreReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadPreReceiptDetailAsyncTask extends BaseAsyncTask<LoadPreReceiptDetailAsyncTaskResult> {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPreReceiptDetail();
    }

    private String preReceiptId;

    /**
     * 查询预收单详情
     *
     * @param preReceiptId   预收单 ID
     */
    public LoadPreReceiptDetailAsyncTask(Context context, String preReceiptId) {
        super(context);
        this.preReceiptId = preReceiptId;
    }

    /**
     * The three catches log the error and map it to a status. A database failure gives ERROR_DB,
     * an HttpException gives the status getErrorStatus derives from it, and any other exception
     * gives ERROR. As a result, no Exception propagates out of this method.
     */
    protected LoadPreReceiptDetailAsyncTaskResult loadPreReceiptDetail(Void... params) {
        final PreReceiptDao dao = getDao(PreReceiptDao.class);

        try {
            PreReceiptVo preReceiptVo = dao.find(preReceiptId);
            return new LoadPreReceiptDetailAsyncTaskResult(preReceiptVo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading preReceipt.", e);
            return new LoadPreReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading preReceipt.", e);
            return new LoadPreReceiptDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading preReceipt.", e);
            return new LoadPreReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
