/*
 * Loads one inner pre-receipt record on a background thread and packages it, or an error status,
 * in a LoadInnerPreReceiptDetailAsyncTaskResult. The constructor keeps the code to look up.
 * doInBackground asks InnerPreReceiptDao for the record and wraps it. Exceptions are not rethrown;
 * each kind becomes a status in the result.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadInnerPreReceiptDetailAsyncTaskResult;
import ue.core.biz.dao.InnerPreReceiptDao;
import ue.core.biz.vo.InnerPreReceiptVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadInnerPreReceiptDetailAsyncTask extends BaseAsyncTask<LoadInnerPreReceiptDetailAsyncTaskResult> {

	public LoadInnerPreReceiptDetailAsyncTask(Context context, String innerPreReceiptCode) {
		super(context);
		this.innerPreReceiptCode = innerPreReceiptCode;
	}
	
	private String innerPreReceiptCode;

	@Override
	protected LoadInnerPreReceiptDetailAsyncTaskResult doInBackground(Void... params) {

	    InnerPreReceiptDao  innerPreReceiptDao = getDao(InnerPreReceiptDao.class);
		LoadInnerPreReceiptDetailAsyncTaskResult result = null;
		try {
			// The lookup value goes into the result unchanged; the task adds no not-found check of
			// its own.
			InnerPreReceiptVo    innerPreReceiptObj     = innerPreReceiptDao.find(this.innerPreReceiptCode);
			result   = new LoadInnerPreReceiptDetailAsyncTaskResult(innerPreReceiptObj);
		} catch (final DbException e) {
            LogUtils.e("Encountered a db error when loading innerPreReceipt.", e);
            result = new LoadInnerPreReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (final HttpException e) {
            LogUtils.e("Encountered a network error when loading innerPreReceipt.", e);
            // getErrorStatus, from the base task, turns the network exception into a status code.
            // The broad Exception clause comes last so db and network failures keep their own
            // statuses.
            result = new LoadInnerPreReceiptDetailAsyncTaskResult(getErrorStatus(e));
        } catch (final Exception e) {
            LogUtils.e("Encountered an unknown error when loading innerPreReceipt.", e);
            result = new LoadInnerPreReceiptDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
		return result;
	}
}
