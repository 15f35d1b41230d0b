/*
 * Carries driver entries as plain strings from a successful load, or an error code with the list
 * left null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * 装载带货司机列表任务结果
 */
public final class LoadDriverListAsyncTaskResult extends AsyncTaskResult {

    private List<String> drivers;

    public LoadDriverListAsyncTaskResult(List<String> drivers) {

        super(AsyncTaskResult.SUCCESS);

        this.drivers = drivers;
    }

    public LoadDriverListAsyncTaskResult(int errorCode) {

        super(errorCode);
    }

    /**
     * Returns the same list reference the task supplied.
     */
    public List<String> getDrivers() {

        return this.drivers;
    }
}
