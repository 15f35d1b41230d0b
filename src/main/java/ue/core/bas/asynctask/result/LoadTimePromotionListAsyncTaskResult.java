package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.TimePromotion;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load time promotion list asynctask.
 */
public final class LoadTimePromotionListAsyncTaskResult extends AsyncTaskResult {

    private List<TimePromotion> timePromotions;

    /**
     * Success result, built with result code 0.
     */
    public LoadTimePromotionListAsyncTaskResult(List<TimePromotion> timePromotions) {
        super(AsyncTaskResult.SUCCESS);
        this.timePromotions = timePromotions;
    }

    /**
     * Failure result: getTimePromotions returns null for any code passed here.
     */
    public LoadTimePromotionListAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public List<TimePromotion> getTimePromotions() {
        return timePromotions;
    }
}
