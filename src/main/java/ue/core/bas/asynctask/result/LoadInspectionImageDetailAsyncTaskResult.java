/*
 * Pairs one InspectionImageVo header with its list of InspectionImageDtlVo detail rows from a
 * single load; the two-argument constructor marks SUCCESS and the int constructor forwards a code
 * with both fields left null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.vo.InspectionImageDtlVo;
import ue.core.bas.vo.InspectionImageVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load InspectionImage detail asyncTask.
 */
public final class LoadInspectionImageDetailAsyncTaskResult extends AsyncTaskResult {

    private InspectionImageVo inspectionImage;
    /**
     * Unlike the header field this one has package access, so classes in
     * ue.core.bas.asynctask.result can read it directly.
     */
    List<InspectionImageDtlVo> inspectionImageDtls;

    public LoadInspectionImageDetailAsyncTaskResult(InspectionImageVo InspectionImage, List<InspectionImageDtlVo> inspectionImageDtls) {
        super(AsyncTaskResult.SUCCESS);
        this.inspectionImage = InspectionImage;
        this.inspectionImageDtls = inspectionImageDtls;
    }

    public LoadInspectionImageDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public InspectionImageVo getInspectionImage() {
        return inspectionImage;
    }

    public List<InspectionImageDtlVo> getInspectionImageDtls() {
        return inspectionImageDtls;
    }

}
