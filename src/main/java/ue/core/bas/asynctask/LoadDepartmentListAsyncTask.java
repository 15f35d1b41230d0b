/*
 * Loads all departments through DepartmentDao, sorted ascending by creation date, and wraps the
 * list or a failure status in a LoadDepartmentListAsyncTaskResult. doInBackground only casts its
 * arguments and delegates to loadDepartments. loadDepartments does not let failures from the DAO
 * escape: it logs each database, network or other exception and turns it into ERROR_DB, a status
 * from getErrorStatus, or ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadDepartmentListAsyncTaskResult;
import ue.core.bas.dao.DepartmentDao;
import ue.core.bas.entity.Department;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldOrder;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadDepartmentListAsyncTask extends BaseAsyncTask {

    /**
     * A single-element order array built once and shared by every run, so every load uses the
     * DAO's creation-date ascending order.
     */
    private static final FieldOrder[] createDateAscOrders = new FieldOrder[] { DepartmentDao.createDateAscOrders };

    public LoadDepartmentListAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast succeeds only if the runtime array is a Void[] or null, and it sits outside the
        // try, so a ClassCastException here does not become an error result.
        return loadDepartments((Void[]) params);
    }

    protected LoadDepartmentListAsyncTaskResult loadDepartments(Void... params) {
        DepartmentDao departmentDao = getDao(DepartmentDao.class);
        LoadDepartmentListAsyncTaskResult result = null;

        // The handlers run from most to least specific. A DbException maps to ERROR_DB, an
        // HttpException to whatever getErrorStatus reports, and anything else to ERROR, so the
        // caller gets a result object rather than an exception.
        try {
            List<Department> departments = departmentDao.findList(createDateAscOrders);

            result = new LoadDepartmentListAsyncTaskResult(departments);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading department.", e);

            result = new LoadDepartmentListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading department.", e);

            result = new LoadDepartmentListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading department.", e);

            result = new LoadDepartmentListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
