/*
 * Loads goods brand names through either findGoodsBrandList or findGoodsBrandListByGoods, chosen
 * once by the byGoods flag at construction. The flag also decides which column the keyword is
 * matched against: "name" for the plain query and "g.brand_name" for the by-goods query. The
 * resulting filter array goes to the matching GoodsDao call. A DbException becomes ERROR_DB and
 * any other exception becomes ERROR.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import ue.core.bas.asynctask.result.LoadGoodsBrandListAsyncTaskResult;
import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

/**
 * 商品品牌列表加载异步任务
 */
public final class LoadGoodsBrandListAsyncTask extends BaseAsyncTask {

    private FieldFilter[] fieldFilters;
    /**
     * Initialised to false, so the no-argument form takes the plain query and the unboxing in the
     * ternary never meets null.
     */
    private Boolean byGoods = false; //按商品检索品牌
    private static final List<FieldFilter> likeNameFilters = Arrays.asList(FieldFilter.like("name", null));
    private static final List<FieldFilter> likeBrandNameFilters = Arrays.asList(FieldFilter.like("g.brand_name", null));

    /**
     * Leaves fieldFilters null and byGoods false, so findGoodsBrandList is called with a null
     * filter array.
     */
    public LoadGoodsBrandListAsyncTask(Context context) {
        super(context);
    }

    /**
     * @param context
     * @param keyword      关键字，可空
     * @param fieldFilters 过滤条件，以键值对来实现
     */
    public LoadGoodsBrandListAsyncTask(Context context, String keyword, boolean byGoods, FieldFilterParameter[] fieldFilters) {
        super(context);
        this.byGoods = byGoods;
        if (byGoods) {
            this.fieldFilters = TypeUtils.toFieldFilterArray(likeBrandNameFilters, keyword, fieldFilters);
        } else {
            this.fieldFilters = TypeUtils.toFieldFilterArray(likeNameFilters, keyword, fieldFilters);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadGoodsBrandList((Void[]) params);
    }

    protected LoadGoodsBrandListAsyncTaskResult loadGoodsBrandList(Void... parameters) {
        LoadGoodsBrandListAsyncTaskResult result;
        GoodsDao goodsDao = getDao(GoodsDao.class);
        try {
            List<String> goodsBrands = byGoods ? goodsDao.findGoodsBrandListByGoods(fieldFilters) : goodsDao.findGoodsBrandList(fieldFilters);
            result = new LoadGoodsBrandListAsyncTaskResult(goodsBrands);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading goods brand.", e);
            result = new LoadGoodsBrandListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            // There is no separate HttpException branch, so any non-database exception, network
            // ones included, is reported as ERROR.
            LogUtils.e("Encountered an unknown error when loading goods brand.", e);
            result = new LoadGoodsBrandListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }


}
