/*
 * Wraps Department entities loaded by an asynchronous task and stored with the SUCCESS code, or an
 * error code with no list.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Department;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载部门列表任务结果
 */
public final class LoadDepartmentListAsyncTaskResult extends AsyncTaskResult{

    private List<Department> departments;

    public LoadDepartmentListAsyncTaskResult(List<Department> departments) {

        super(AsyncTaskResult.SUCCESS);

        this.departments = departments;
    }

    public LoadDepartmentListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns null for a failure result, since only the success constructor assigns departments.
     */
    public List<Department> getDepartments() {

        return this.departments;
    }
}
