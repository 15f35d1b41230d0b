/*
 * Bundles what a package-promotion detail load returns: the PackagePromotion itself, its goods
 * detail rows and its customer detail rows. The three-argument constructor marks SUCCESS and
 * stores them as given; the int constructor carries any other code and leaves all three null.
 */
package ue.core.bas.asynctask.result;

import java.util.List;

import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.vo.PackagePromotionCustomerDtlVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.common.asynctask.result.AsyncTaskResult;

/**
 * Result of load package promotion detail asynctask.
 */
public final class LoadPackagePromotionDetailAsyncTaskResult extends AsyncTaskResult {

    private PackagePromotion packagePromotion;
    private List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlVos;
    private List<PackagePromotionCustomerDtlVo> packagePromotionCustomerDtlVos;

    /**
     * The third argument, named customerGroupDetails, is stored as packagePromotionCustomerDtlVos;
     * the differing element types of the two lists keep them from being passed in each other's
     * place.
     */
    public LoadPackagePromotionDetailAsyncTaskResult(PackagePromotion packagePromotion,
                                                     List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDtlVos,
                                                     List<PackagePromotionCustomerDtlVo> customerGroupDetails) {
        super(AsyncTaskResult.SUCCESS);
        this.packagePromotion = packagePromotion;
        this.packagePromotionGoodsDtlVos = packagePromotionGoodsDtlVos;
        this.packagePromotionCustomerDtlVos = customerGroupDetails;
    }

    public LoadPackagePromotionDetailAsyncTaskResult(int resultCode) {
        super(resultCode);
    }

    public PackagePromotion getPackagePromotion() {
        return packagePromotion;
    }

    public List<PackagePromotionGoodsDtlVo> getPackagePromotionGoodsDtlVos() {
        return packagePromotionGoodsDtlVos;
    }

    public List<PackagePromotionCustomerDtlVo> getPackagePromotionCustomerDtlVos() {
        return packagePromotionCustomerDtlVos;
    }
}
