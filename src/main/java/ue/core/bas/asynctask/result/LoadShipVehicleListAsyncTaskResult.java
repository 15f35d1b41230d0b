/*
 * Wraps the ShipVehicle entities returned by a list load; the list constructor sets the code to
 * SUCCESS and the int constructor forwards its argument, leaving shipVehicles null for
 * getShipVehicles.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.ShipVehicle;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load shipVehicle list asynctask.
 */
public final class LoadShipVehicleListAsyncTaskResult extends AsyncTaskResult {

    private List<ShipVehicle> shipVehicles;

    public LoadShipVehicleListAsyncTaskResult(List<ShipVehicle> shipVehicles) {
        super(AsyncTaskResult.SUCCESS);
        this.shipVehicles = shipVehicles;
    }

    public LoadShipVehicleListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<ShipVehicle> getShipVehicles() {
        return shipVehicles;
    }
}
