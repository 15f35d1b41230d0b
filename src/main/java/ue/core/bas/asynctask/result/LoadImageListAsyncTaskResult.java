/*
 * Holds the Image list from a load; success comes from the list constructor, and the int
 * constructor records another code with imageList left null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.Image;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load image list asynctask.
 */
public final class LoadImageListAsyncTaskResult extends AsyncTaskResult {

    private List<Image> imageList;

    public LoadImageListAsyncTaskResult(List<Image> imageList) {
        super(AsyncTaskResult.SUCCESS);
        this.imageList = imageList;
    }

    public LoadImageListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<Image> getImageList() {
        return imageList;
    }
}
