/*
 * Loads one stock move and its detail lines through MoveDao on a background thread. The
 * constructor stores the move code and two flags. doInBackground runs two queries and returns both
 * results together, or an error status if either query throws.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.asynctask.result.LoadMoveDetailAsyncTaskResult;
import ue.core.biz.dao.MoveDao;
import ue.core.biz.vo.MoveDtlVo;
import ue.core.biz.vo.MoveVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadMoveDetailAsyncTask extends BaseAsyncTask<LoadMoveDetailAsyncTaskResult> {
	public LoadMoveDetailAsyncTask(Context context, String moveCode, Boolean mgmtMode, Boolean detailFlag) {
		super(context);
		this.moveCode = moveCode;
		this.mgmtMode = mgmtMode;
		this.detailFlag = detailFlag;
	}
	
	private String moveCode;
	private Boolean mgmtMode;
	/**
	 * The false initializer runs before the constructor body, which always overwrites it. A null
	 * argument therefore leaves the field null.
	 */
	private Boolean detailFlag = false;

	@Override
	protected LoadMoveDetailAsyncTaskResult doInBackground(Void... params) {

	    MoveDao moveDao     = getDao(MoveDao.class);
		LoadMoveDetailAsyncTaskResult result = null;
		try {
			// The header and the detail lines are fetched in two separate DAO calls, both scoped
			// by mgmtMode. If the second call throws, the header already loaded is discarded and
			// only the error status is returned.
			MoveVo    moveObj     = moveDao.find(this.mgmtMode, this.moveCode);
			List<MoveDtlVo> moveDtlList = moveDao.findMoveDtlList(this.mgmtMode, this.detailFlag, this.moveCode);
			result   = new LoadMoveDetailAsyncTaskResult(moveObj, moveDtlList);
		} catch (final DbException e) {
            LogUtils.e("Encountered a db error when loading move detail.", e);
            result = new LoadMoveDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (final HttpException e) {
            LogUtils.e("Encountered a network error when loading move detail.", e);
            result = new LoadMoveDetailAsyncTaskResult(getErrorStatus(e));
        } catch (final Exception e) {
            LogUtils.e("Encountered an unknown error when loading move detail.", e);
            result = new LoadMoveDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
		return result;
	}
}
