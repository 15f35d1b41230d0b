/*
 * Carries category names for inspection images as plain strings; the list constructor always
 * reports AsyncTaskResult.SUCCESS and the int constructor forwards whatever code it is given.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load inspectionImage category list asyncTask.
 */
public final class LoadInspectionImageCategoryListAsyncTaskResult extends AsyncTaskResult {

    private List<String> inspectionImageCategories;

    public LoadInspectionImageCategoryListAsyncTaskResult(List<String> inspectionImageCategories) {
        super(AsyncTaskResult.SUCCESS);
        this.inspectionImageCategories = inspectionImageCategories;
    }

    /**
     * Leaves inspectionImageCategories null, so getInspectionImageCategories returns null on this
     * path.
     */
    public LoadInspectionImageCategoryListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<String> getInspectionImageCategories() {
        return inspectionImageCategories;
    }

}
