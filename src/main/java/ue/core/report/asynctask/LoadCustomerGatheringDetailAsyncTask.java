/*
 * Loads one receipt in the background by its receipt number. doInBackground passes the
 * includeDetail flag and the number to ReceiptDao.find and wraps the returned record in a result.
 * Each failure is logged and becomes a status-only result: ERROR_DB, the status from
 * getErrorStatus, or ERROR.
 */
package ue.core.report.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.ReceiptDao;
import ue.core.biz.vo.ReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadCustomerGatheringDetailAsyncTaskResult;

public final class LoadCustomerGatheringDetailAsyncTask extends BaseAsyncTask<LoadCustomerGatheringDetailAsyncTaskResult> {

    private String receiptNo;
    /**
     * This is a boxed Boolean and is stored as given, so a null flag reaches the DAO unchanged.
     */
    private Boolean includeDetail;

    public LoadCustomerGatheringDetailAsyncTask(Context context, String receiptNo, Boolean includeDetail) {
        super(context);
        this.receiptNo = receiptNo;
        this.includeDetail = includeDetail;
    }

    @Override
    protected LoadCustomerGatheringDetailAsyncTaskResult doInBackground(Void... params) {
        ReceiptDao dao = this.getDao(ReceiptDao.class);
        LoadCustomerGatheringDetailAsyncTaskResult result;
        try {
            // Argument order matters: the flag comes first and the receipt number second. This is
            // the reverse of the constructor's parameter order.
            ReceiptVo vo = dao.find(includeDetail, receiptNo);
            result = new LoadCustomerGatheringDetailAsyncTaskResult(vo);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading receipt.", e);
            result = new LoadCustomerGatheringDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading receipt.", e);
            result = new LoadCustomerGatheringDetailAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading receipt.", e);
            result = new LoadCustomerGatheringDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
