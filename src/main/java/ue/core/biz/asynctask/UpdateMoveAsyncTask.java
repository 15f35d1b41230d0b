/*
 * Updates a stock move header and its detail list through MoveDao, and reports the outcome as an
 * AsyncTaskResult. doInBackground ignores its params and calls updateMove. Dirty-data and
 * on-hand-quantity failures are caught first and keep their messages. Database, network and any
 * other Exception follow, with fixed or derived statuses.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.MoveDao;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

public final class UpdateMoveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private Move move;
    /**
     * Typed as List<MoveDtl> exactly, so a list declared with a MoveDtl subtype cannot be passed
     * without conversion. The caller's list reference is stored, not copied.
     */
    private List<MoveDtl> dtlList;

    @Override
    protected Object doInBackground(Object[] params) {
        return updateMove();
    }

    public UpdateMoveAsyncTask(Context context, Move move, List<MoveDtl> dtlList) {
        super(context);
        this.move = move;
        this.dtlList = dtlList;
    }

    protected AsyncTaskResult updateMove(Void... none) {
        AsyncTaskResult result;
        MoveDao moveDao = getDao(MoveDao.class);

        try {
            moveDao.update(move, dtlList);
            result = AsyncTaskResult.success();
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating move.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when updating move.", e);
            result = AsyncTaskResult.errorOnhandNum();
            // The on-hand message is kept so the caller can report the quantity problem the DAO
            // described.
            result.setMessage(e.getMessage());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating move.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating move.", e);
            // The network status is computed from the exception by getErrorStatus.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // The catch-all must remain last; any Exception not matched above becomes a generic
            // error with no message.
            LogUtils.e("Encountered an unknown error when updating move.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
