/*
 * Loads one time promotion together with its goods and customer detail lists, and packs all three
 * into a single result. If any exception is thrown, the task returns an error-status result
 * instead.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import ue.core.bas.asynctask.result.LoadTimePromotionDetailAsyncTaskResult;
import ue.core.bas.dao.TimePromotionDao;
import ue.core.bas.entity.TimePromotion;
import ue.core.bas.vo.TimePromotionCustomerDtlVo;
import ue.core.bas.vo.TimePromotionGoodsDtlVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadTimePromotionDetailAsyncTask extends BaseAsyncTask {
    private String promotionId;

    public LoadTimePromotionDetailAsyncTask(Context context, String promotionId) {
        super(context);
        this.promotionId = promotionId;
    }

    @Override
    protected LoadTimePromotionDetailAsyncTaskResult doInBackground(Void... params) {
        TimePromotionDao dao = getDao(TimePromotionDao.class);
        try {
            // The promotion is read first because its type is an argument to the customer-detail
            // query two lines below.
            TimePromotion promotion = dao.find(promotionId);
            List<TimePromotionGoodsDtlVo> goodsList = dao.findTimeGoodsDtlList(promotionId);
            List<TimePromotionCustomerDtlVo> customerList = dao.findTimeCustomerDtlList(promotionId, promotion.getType());

            return new LoadTimePromotionDetailAsyncTaskResult(promotion, goodsList,customerList);
        } catch (DbException e) {
            // DbException is caught before the catch-all, so database failures report ERROR_DB.
            // Any other failure in the three queries reports ERROR.
            LogUtils.e("Encountered a db error when loading order.", e);
            return new LoadTimePromotionDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading order.", e);
            return new LoadTimePromotionDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
