/*
 * Loads a package promotion together with its goods details and customer details in the
 * background, all keyed by the promotion id given to the constructor. The three DAO calls run in
 * order because the customer detail query needs the promotion's type from the first call. The
 * combined data, or ERROR_DB or ERROR, is wrapped in a LoadPackagePromotionDetailAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadPackagePromotionDetailAsyncTaskResult;
import ue.core.bas.dao.PackagePromotionDao;
import ue.core.bas.entity.PackagePromotion;
import ue.core.bas.vo.PackagePromotionCustomerDtlVo;
import ue.core.bas.vo.PackagePromotionGoodsDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadPackagePromotionDetailAsyncTask extends BaseAsyncTask {

    private String promotionId;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPackagePromotionDetail((Void[]) params);
    }

    public LoadPackagePromotionDetailAsyncTask(Context context, String promotionId) {
        super(context);

        this.promotionId = promotionId;
    }

    protected LoadPackagePromotionDetailAsyncTaskResult loadPackagePromotionDetail(Void... params) {
        PackagePromotionDao packagePromotionDao = getDao(PackagePromotionDao.class);

        LoadPackagePromotionDetailAsyncTaskResult result;

        try {
        	PackagePromotion packagePromotion = packagePromotionDao.find(promotionId);
        	List<PackagePromotionGoodsDtlVo> packagePromotionGoodsDetails
				= packagePromotionDao.findPackagePromotionGoodsDtlList(promotionId);

            // The header's type selects the customer details, so this call must follow find. If
            // find returned null, getType throws and the generic catch turns this into an ERROR
            // result, discarding the goods details already loaded.
            List<PackagePromotionCustomerDtlVo> packagePromotionCustomerDtlList = packagePromotionDao
            		.findPackagePromotionCustomerDtlList(promotionId, packagePromotion.getType());

            result = new LoadPackagePromotionDetailAsyncTaskResult(packagePromotion
            		, packagePromotionGoodsDetails, packagePromotionCustomerDtlList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading package promotion detail.", e);

            result = new LoadPackagePromotionDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading package promotion detail.", e);
            result = new LoadPackagePromotionDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
