/*
 * Carries a list of map location entities. The list constructor marks success; the int constructor
 * records only a result code, so getMapLocations then returns null.
 */
package ue.core.biz.asynctask.result;

import java.util.List;

import ue.core.biz.entity.MapLocation;
import ue.core.common.asynctask.result.AsyncTaskResult;

public final class LoadMapLocationListAsyncTaskResult extends AsyncTaskResult {
    private List<MapLocation> mapLocations;

    public LoadMapLocationListAsyncTaskResult(List<MapLocation> mapLocations) {
        super(AsyncTaskResult.SUCCESS);
        this.mapLocations = mapLocations;
    }

    public LoadMapLocationListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<MapLocation> getMapLocations() {
        return mapLocations;
    }
}
