/*
 * Carries either SUCCESS with the area tree path or an error status with no list, matching the
 * outcomes of LoadAreaTreePathAsyncTask.
 */
package ue.core.sys.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.sys.entity.Area;

public final class LoadAreaTreePathAsyncTaskResult extends AsyncTaskResult {

    private List<Area> areas;

    public LoadAreaTreePathAsyncTaskResult(List<Area> areas) {
        super(AsyncTaskResult.SUCCESS);
        this.areas = areas;
    }

    public LoadAreaTreePathAsyncTaskResult(int status) {
        super(status);
    }

    /**
     * Null whenever the status-only constructor was used.
     */
    public List<Area> getAreas() {
        return areas;
    }

}
