/*
 * Returns a list of InspectionImageVo from a load as an AsyncTaskResult; the list constructor
 * fixes the code to SUCCESS, and the int constructor carries any other code and leaves the list
 * null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load InspectionImage list asyncTask.
 */
public final class LoadInspectionImageListAsyncTaskResult extends AsyncTaskResult {

    private List<InspectionImageVo> inspectionImages;

	public LoadInspectionImageListAsyncTaskResult(List<InspectionImageVo> inspectionImages) {
        super(AsyncTaskResult.SUCCESS);
        this.inspectionImages = inspectionImages;
    }

    public LoadInspectionImageListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<InspectionImageVo> getInspectionImages() {
        return inspectionImages;
    }

}
