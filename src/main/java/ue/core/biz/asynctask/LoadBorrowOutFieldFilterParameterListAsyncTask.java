/*
 * Supplies the borrow-out filter parameters to the shared task that loads field filter parameters.
 * doInBackground asks BorrowInOutDao for the parameters under the inherited name and returns them
 * in a result. Database, network and other exceptions are mapped to status codes.
 * getFieldFilterParameterNames chooses between two borrow-out name lists, based on the login
 * authorization read through the inherited context.
 */
package ue.core.biz.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.vo.LoginAuthorization;
import ue.core.biz.dao.BorrowInOutDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.exception.DbException;

/**
 * 加载借出单字段过滤参数列表的异步任务
 */
public final class LoadBorrowOutFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask{
	
	/**
	 * 构造函数
	 */
	public LoadBorrowOutFieldFilterParameterListAsyncTask(){
		// No context is passed here. getFieldFilterParameterNames relies on the inherited context
		// field, which this constructor does not set.
		super();
	}

	@Override
	protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
		// The name passed to the DAO below comes from the base class and is not set here.
		BorrowInOutDao borrowInOutDao = getDao(BorrowInOutDao.class);
		try {
			// 加载字段过滤参数
			List<FieldFilterParameter> fieldFilterParameters = borrowInOutDao.getFieldFilterParameters(name);
			return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
		} catch (DbException e) {
			// Database errors map to ERROR_DB.
			LogUtils.e("Encountered a db error when loading field filter parameters.",e);
			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
		} catch (HttpException e) {
			// Network errors take their status from getErrorStatus.
			LogUtils.e("Encountered a network error when loading field filter parameters.",e);
			return new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
		} catch (Exception e) {
			// Any other exception becomes the generic ERROR status.
			LogUtils.e("Encountered an unknown error when loading field filter parameters.",e);
			return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
		}
	}
	
	@Override
	public List<String> getFieldFilterParameterNames() {
		// Users holding the mgmtApp authorization get the full borrow-out name list. Any other
		// user gets the ForSaleman list.
		if(PrincipalUtils.isLoginAuthorizationIn(context,  LoginAuthorization.mgmtApp)){
			return BorrowInOutDao.borrowOutFieldFilterParameterNames;
		}else{
			return BorrowInOutDao.borrowOutFieldFilterParameterNamesForSaleman;
		}
	}
}
