/*
 * Updates a stock check and its detail rows through CheckStockDao, and reports the outcome as an
 * AsyncTaskResult. doInBackground ignores its params and calls updateCheckStock. That method maps
 * already-exists, database, network and dirty-data exceptions to their own statuses and any other
 * Exception to a generic error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.CheckStockDao;
import ue.core.biz.entity.CheckStock;
import ue.core.biz.entity.CheckStockDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class UpdateCheckStockAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private CheckStock checkStock;
    /**
     * Accepts a list of any CheckStockDtl subtype. The caller's list reference is stored as is, so
     * changes made to it before the task runs reach the DAO.
     */
    private List<? extends CheckStockDtl> dtlList;

    @Override
    protected Object doInBackground(Object[] params) {
        return updateCheckStock();
    }

    public UpdateCheckStockAsyncTask(Context context, CheckStock checkStock, List<? extends CheckStockDtl> dtlList) {
        super(context);
        this.checkStock = checkStock;
        this.dtlList = dtlList;
    }

    protected AsyncTaskResult updateCheckStock(Void... none) {
        AsyncTaskResult result;
        CheckStockDao checkStockDao = getDao(CheckStockDao.class);

        try {
            checkStockDao.update(checkStock, dtlList);
            // Reached only when update returns without throwing.
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered an already exists error when updating checkStock.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // The message is copied so the caller can display the DAO's explanation along with the
            // already-exists status.
            result.setMessage(e.getMessage());
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating checkStock.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating checkStock.", e);
            // The network status is computed from the exception by getErrorStatus rather than
            // fixed.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating checkStock.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating checkStock.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

}
