/*
 * Loads one page of time promotions. The constructor builds the filter array from the name like
 * filter, the remainder text and the advanced filter parameters, and builds a Pageable from the
 * page index. doInBackground passes these, with the chosen orders, to TimePromotionDao.findPage.
 * It wraps the list in a result, or returns an error status if anything throws.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.bas.asynctask.result.LoadTimePromotionListAsyncTaskResult;
import ue.core.bas.dao.TimePromotionDao;
import ue.core.bas.entity.TimePromotion;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

public final class LoadTimePromotionListAsyncTask extends BaseAsyncTask {
    /**
     * Preset sort orders on end_date. Unlike the supplier presets, they are built without a second
     * argument.
     */
    public static final FieldOrder[] endDateAscOrders = {FieldOrder.asc("end_date")};
    public static final FieldOrder[] endDateDescOrders = {FieldOrder.desc("end_date")};

    /**
     * A single static list with a null value, shared by all instances and handed to
     * TypeUtils.toFieldFilterArray in the constructor.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("name", null));

    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;


    public LoadTimePromotionListAsyncTask(Context context, int pageIndex, String remainder,
                                    FieldFilterParameter[] advanceFilterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, remainder, advanceFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageIndex);
    }

    @Override
    protected LoadTimePromotionListAsyncTaskResult doInBackground(Void... params) {
        TimePromotionDao dao = getDao(TimePromotionDao.class);
        try {
            List<TimePromotion> promotionList = dao.findPage(fieldFilters, orders, pageable);
            return new LoadTimePromotionListAsyncTaskResult(promotionList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading order.", e);
            return new LoadTimePromotionListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // There is no separate HttpException handler here, so a network failure, if one is
            // thrown, falls to this catch-all and reports ERROR.
            LogUtils.e("Encountered an unknown error when loading order.", e);
            return new LoadTimePromotionListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
