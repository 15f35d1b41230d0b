/*
 * Loads one receipt in the background. doInBackground calls loadReceiptDetail, which gets a
 * ReceiptDao through getDao and looks the receipt up with the bossFlag and receiptId given to the
 * constructor. The ReceiptVo, or a status code chosen by exception type when the lookup throws, is
 * wrapped in a LoadReceiptDetailAsyncTaskResult.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadReceiptDetailAsyncTaskResult;
import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 读取收款明细异步任务。
 */
public final class LoadReceiptDetailAsyncTask extends BaseAsyncTask<LoadReceiptDetailAsyncTaskResult> {
    /**
     * Id of the receipt to load, stored as given, so a null or empty id reaches the DAO unchanged.
     */
    private String receiptId;
    /**
     * Passed untouched to ReceiptDao.find as its first argument; this class makes no decision on
     * it.
     */
    private Boolean bossFlag;

    public LoadReceiptDetailAsyncTask(Context context, String receiptId, Boolean bossFlag) {
        super(context);
        this.receiptId = receiptId;
        this.bossFlag = bossFlag;
    }

    /**
     * No exception from the lookup escapes: each catch turns it into a result that carries a
     * status instead of a receipt.
     */
    protected LoadReceiptDetailAsyncTaskResult loadReceiptDetail(Void... params) {
        ReceiptDao dao = getDao(ReceiptDao.class);
        LoadReceiptDetailAsyncTaskResult result;
        try {
            ReceiptVo vo = dao.find(bossFlag, receiptId);
            result = new LoadReceiptDetailAsyncTaskResult(vo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt.", e);
            result = new LoadReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt.", e);
            result = new LoadReceiptDetailAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt.", e);
            result = new LoadReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Params are ignored, and loadReceiptDetail is called with an empty argument list.
        return loadReceiptDetail();
    }
}
