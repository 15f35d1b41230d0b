/*
 * Applies a decision to one unapproved item in the background. The item id, its type and a remark
 * are passed to UnApprovedItemDao.process, and the outcome becomes a success or an error result.
 * Dirty-data and database failures both carry the exception message back in the result; any other
 * failure returns a bare generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import ue.core.biz.dao.UnApprovedItemDao;
import ue.core.biz.vo.UnApprovedItemVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public class ProcessUnApprovedItmeAsyncTask extends BaseAsyncTask<ue.core.common.asynctask.result.AsyncTaskResult> {
	
	public ProcessUnApprovedItmeAsyncTask(Context context, String id, UnApprovedItemVo.Type unApprovedItemType, String remark) {
		super(context);
		this.id = id;
		this.unApprovedItemType = unApprovedItemType;
		this.remark = remark;
	}
	
	private String id;
	private UnApprovedItemVo.Type unApprovedItemType;
	/**
	 * The remark is passed to the DAO as given; this task does not check it.
	 */
	private String remark;
	
	@Override
	protected Object doInBackground(Object... params) {
		return processUnApprovedItem();
	}
	
	public static final String APPROVE = "approve";
	
	public static final String REJECT = "reject";
	
	protected ue.core.common.asynctask.result.AsyncTaskResult processUnApprovedItem(Void... params) {
		UnApprovedItemDao dao = getDao(UnApprovedItemDao.class);
		ue.core.common.asynctask.result.AsyncTaskResult result;
		try {
			// A single DAO call; success is reported only when it returns without throwing.
			dao.process(id, unApprovedItemType, remark);
			result = ue.core.common.asynctask.result.AsyncTaskResult.success();
		} catch (UpdateDirtyDataException e) {
			LogUtils.e("Encountered a update dirty error when approving unApprovedItem.", e);
			result = ue.core.common.asynctask.result.AsyncTaskResult.errorUpdateDirtyData();
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered an unknown error when approving unApprovedItem.", e);
			// A database error here yields the generic error status rather than the db-specific
			// one, but it keeps the exception message.
			result = ue.core.common.asynctask.result.AsyncTaskResult.error();
			result.setMessage(e.getMessage());
		} catch(Exception e) {
			LogUtils.e("Encountered an unknown error when saving order.", e);
			// Other exceptions return the generic error without a message.
			result = ue.core.common.asynctask.result.AsyncTaskResult.error();
		}
		return result;
	}
}
