/*
 * Loads one customer visit and its detail lines by visit id through CustomerVisitDao and returns
 * both in a LoadCustomerVisitDetailAsyncTaskResult. The header and the lines come from two DAO
 * calls made in sequence. An exception from either call yields an error-status result instead of
 * partial data.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadCustomerVisitDetailAsyncTaskResult;
import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.vo.CustomerVisitDtlVo;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadCustomerVisitDetailAsyncTask extends BaseAsyncTask {
    private String visitId;

    public LoadCustomerVisitDetailAsyncTask(Context context, String visitId) {
        super(context);
        this.visitId = visitId;
    }

    @Override
    protected LoadCustomerVisitDetailAsyncTaskResult doInBackground(Void... params) {
        CustomerVisitDao dao = getDao(CustomerVisitDao.class);
        LoadCustomerVisitDetailAsyncTaskResult result;
        try {
            CustomerVisitVo customerVisitVo = dao.find(visitId);
            // Runs only after find returns. If this second query throws, the header already read
            // is discarded and only the status is returned.
            List<CustomerVisitDtlVo> list = dao.findCustomerVisitDtlList(visitId);
            result = new LoadCustomerVisitDetailAsyncTaskResult(customerVisitVo, list);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading customer visit detail.", ex);
            result = new LoadCustomerVisitDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            // Network failures get a status from getErrorStatus, while database failures get
            // ERROR_DB.
            LogUtils.e("Encountered a network error when loading customer visit detail.", ex);
            result = new LoadCustomerVisitDetailAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading customer visit detail.", ex);
            result = new LoadCustomerVisitDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
