/*
 * Writes an edited customer visit through CustomerVisitDao and maps the outcome or failure to an
 * AsyncTaskResult. Each constructor fills a different subset of the fields, and runUpdate forwards
 * all four fields to one DAO update call. Any field the chosen constructor left unset reaches the
 * DAO as null.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.CustomerVisitDao;
import ue.core.bas.entity.CustomerVisit;
import ue.core.bas.entity.CustomerVisitDtl;
import ue.core.bas.vo.CustomerVisitVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 更新客户拜访异步任务.
 * 
 */
public final class UpdateCustomerVisitAsyncTask extends BaseAsyncTask {

	/** 客户拜访主键 */
	private String						visitId;
	/** 客户拜访 */
	private CustomerVisit				visit;
	/** 客户拜访明细 */
	private List<CustomerVisitDtl>		details;
	/** 主键列表 */
	private List<String>				idList;

	/**
	 * Sets visit and idList but leaves details null, so this path passes no detail rows to the
	 * DAO.
	 */
	public UpdateCustomerVisitAsyncTask(Context context, String visitId, CustomerVisit visit, List<String> idList,
										String deleted) {
		super(context);

		this.visitId = visitId;
		this.visit = visit;
		this.idList = idList;
	}

	/**
	 * The assignment to visit shows that CustomerVisitVo is a kind of CustomerVisit. The detail
	 * rows are stored, and idList stays null on this path.
	 */
	public UpdateCustomerVisitAsyncTask(Context context, String visitId, CustomerVisitVo vo,
										List<CustomerVisitDtl> details) {
		super(context);

		this.visitId = visitId;
		this.visit = vo;
		this.details = details;
	}

	protected AsyncTaskResult runUpdate(Void... params) {
		CustomerVisitDao visitDao = getDao(CustomerVisitDao.class);

		AsyncTaskResult result;

		try {
			// Header, details, id list and key go in a single call, in a different order from the
			// constructor arguments.
			visitDao.update(visit, details, idList, visitId);

			result = AsyncTaskResult.success();
		} catch (AlreadyExistsException e) {
			LogUtils.e("Encountered an already exists error when updating customer visit.", e);
			result = AsyncTaskResult.errorAlreadyExists();
			result.setMessage(e.getMessage());
		} catch (DbException e) {
			LogUtils.e("Encountered a db error when updating customer visit.", e);
			// A database failure yields errorDb without the exception text, unlike the
			// already-exists branch above.
			result = AsyncTaskResult.errorDb();
		} catch (HttpException e) {
			LogUtils.e("Encountered a network error when updating customer visit.", e);
			result = new AsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			LogUtils.e("Encountered an unknown error when updating customer visit.", e);
			result = AsyncTaskResult.error();
		}

		return result;
	}

	@Override
	protected AsyncTaskResult doInBackground(Void... params) {
		return runUpdate(params);
	}

}
