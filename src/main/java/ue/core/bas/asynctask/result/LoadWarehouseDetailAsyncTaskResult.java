/*
 * Delivers one Warehouse entity from a detail load; the entity constructor sets SUCCESS, while the
 * int constructor passes along a code and leaves warehouse null for getWarehouse.
 */
package ue.core.bas.asynctask.result;

import ue.core.bas.entity.Warehouse;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load warehouse detail asynctask.
 */
public final class LoadWarehouseDetailAsyncTaskResult extends AsyncTaskResult {

    private Warehouse warehouse;

    public LoadWarehouseDetailAsyncTaskResult(Warehouse warehouse) {
        super(AsyncTaskResult.SUCCESS);
        this.warehouse = warehouse;
    }

    public LoadWarehouseDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }
}
