/*
 * Carries either SUCCESS with the loaded area list or an error status with no list, matching the
 * outcomes of LoadAreaListAsyncTask.
 */
package ue.core.sys.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.sys.entity.Area;

public final class LoadAreaListAsyncTaskResult extends AsyncTaskResult {

    private List<Area> areas;

    public LoadAreaListAsyncTaskResult(List<Area> areas) {
        super(AsyncTaskResult.SUCCESS);
        this.areas = areas;
    }

    public LoadAreaListAsyncTaskResult(int status) {
        super(status);
    }

    /**
     * Null whenever the status-only constructor was used.
     */
    public List<Area> getAreas() {
        return areas;
    }

}
