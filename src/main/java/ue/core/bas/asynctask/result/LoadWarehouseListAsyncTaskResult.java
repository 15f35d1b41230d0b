/*
 * Returns warehouses as a list of strings rather than Warehouse entities; the list constructor
 * reports SUCCESS and the int constructor forwards a code with warehouses left null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load warehouses list asynctask.
 */
public final class LoadWarehouseListAsyncTaskResult extends AsyncTaskResult {

    private List<String> warehouses;

    public LoadWarehouseListAsyncTaskResult(List<String> warehouses) {
        super(AsyncTaskResult.SUCCESS);
        this.warehouses = warehouses;
    }

    public LoadWarehouseListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<String> getWarehouses() {
        return warehouses;
    }
}
