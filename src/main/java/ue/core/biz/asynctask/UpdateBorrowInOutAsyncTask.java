/*
 * Updates a borrow in/out record and its detail rows through BorrowInOutDao, passing along a type
 * string chosen by the caller, and converts the outcome into an AsyncTaskResult. The constructor
 * stores type, header and detail list, and doInBackground ignores its params and runs
 * updateBorrowInOut. Already-exists and dirty-data failures keep their messages. Database errors
 * map to a fixed status, network errors get a status derived from the HttpException, and any other
 * Exception becomes a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.BorrowInOutDao;
import ue.core.biz.entity.BorrowInOut;
import ue.core.biz.vo.BorrowInOutDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class UpdateBorrowInOutAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    /**
     * Passed unchanged as the first argument of BorrowInOutDao.update; this task never inspects
     * it.
     */
    private String type;
    private BorrowInOut borrowInOut;
    /**
     * The wildcard accepts a list of any BorrowInOutDtlVo subtype. The caller's list reference is
     * stored as is, so edits made to it before the task runs reach the DAO.
     */
    private List<? extends BorrowInOutDtlVo> dtlList;

    @Override
    protected Object doInBackground(Object[] params) {
        return updateBorrowInOut();
    }

    public UpdateBorrowInOutAsyncTask(Context context, String type, BorrowInOut borrowInOut,
                                      List<? extends BorrowInOutDtlVo> dtlList) {
        super(context);
        this.type = type;
        this.borrowInOut = borrowInOut;
        this.dtlList = dtlList;
    }

    protected AsyncTaskResult updateBorrowInOut(Void... none) {
        AsyncTaskResult result;
        BorrowInOutDao borrowInOutDao = getDao(BorrowInOutDao.class);

        try {
            borrowInOutDao.update(type, borrowInOut, dtlList);
            // Success is reported only when update returns without throwing.
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when updating borrowInOut.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            result.setMessage(e.getMessage());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating borrowInOut.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating borrowInOut.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating borrowInOut.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            // The catch-all must remain after the specific catches, or Java would reject the more
            // specific ones as unreachable.
            LogUtils.e("Encountered an unknown error when updating borrowInOut.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
