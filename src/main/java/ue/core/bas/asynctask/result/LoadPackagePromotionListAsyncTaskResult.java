/*
 * Returns the list of PackagePromotion entities from a load; success comes from the list
 * constructor, while the int constructor forwards a code and packagePromotions stays null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.PackagePromotion;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load package promotion list asynctask.
 */
public final class LoadPackagePromotionListAsyncTaskResult extends AsyncTaskResult {

    private List<PackagePromotion> packagePromotions;

    public LoadPackagePromotionListAsyncTaskResult(List<PackagePromotion> packagePromotions) {
        super(AsyncTaskResult.SUCCESS);
        this.packagePromotions = packagePromotions;
    }

    public LoadPackagePromotionListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    /**
     * Hands back the stored list itself rather than a copy.
     */
    public List<PackagePromotion> getPackagePromotions() {
        return packagePromotions;
    }
}
