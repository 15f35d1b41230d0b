/*
 * Bundles a time-promotion detail load: the TimePromotion entity plus its goods and customer
 * detail rows. The three-argument constructor records SUCCESS and keeps the three values as given;
 * the int constructor forwards another code and all three stay null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load time-promotion detail asynctask.
 */
public final class LoadTimePromotionDetailAsyncTaskResult extends AsyncTaskResult {

    private TimePromotion timePromotion;
    private List<TimePromotionGoodsDtlVo> timePromotionGoodsDtlVos;
    private List<TimePromotionCustomerDtlVo> timePromotionCustomerDtlVos;

    /**
     * The third argument, customerGroupDetails, becomes timePromotionCustomerDtlVos; the two lists
     * have different element types, so the compiler rejects passing them in each other's place.
     */
    public LoadTimePromotionDetailAsyncTaskResult(TimePromotion timePromotion,
                                                  List<TimePromotionGoodsDtlVo> timePromotionGoodsDtlVos,
                                                  List<TimePromotionCustomerDtlVo> customerGroupDetails) {
        super(AsyncTaskResult.SUCCESS);
        this.timePromotion = timePromotion;
        this.timePromotionGoodsDtlVos = timePromotionGoodsDtlVos;
        this.timePromotionCustomerDtlVos = customerGroupDetails;
    }

    public LoadTimePromotionDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public TimePromotion getTimePromotion() {
        return timePromotion;
    }

    public List<TimePromotionGoodsDtlVo> getTimePromotionGoodsDtlVos() {
        return timePromotionGoodsDtlVos;
    }

    public List<TimePromotionCustomerDtlVo> getTimePromotionCustomerDtlVos() {
        return timePromotionCustomerDtlVos;
    }
}
