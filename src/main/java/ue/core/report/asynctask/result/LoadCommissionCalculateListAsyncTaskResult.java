/*
 * Returns a list of EmployeeCommissionCalculate entities from a commission list load, wrapped as a
 * SUCCESS AsyncTaskResult, or only a return type with no list when built from an int.
 */
package ue.core.report.asynctask.result;

import java.util.List;

import ue.core.biz.entity.EmployeeCommissionCalculate;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadCommissionCalculateListAsyncTaskResult extends AsyncTaskResult {

    private List<EmployeeCommissionCalculate> employeeCommissionCalculates;

    public LoadCommissionCalculateListAsyncTaskResult(List<EmployeeCommissionCalculate> employeeCommissionCalculates) {
        super(AsyncTaskResult.SUCCESS);
        this.employeeCommissionCalculates = employeeCommissionCalculates;
    }

    /**
     * Leaves employeeCommissionCalculates null, so read it only after checking the return type.
     */
    public LoadCommissionCalculateListAsyncTaskResult(int returnType) {
        super(returnType);
    }

    public List<EmployeeCommissionCalculate> getEmployeeCommissionCalculates() {
        return employeeCommissionCalculates;
    }
}
