/*
 * Loads one page of the brand sales ranking from BrandRankDao and returns the ranked rows together
 * with a count object. The constructor builds the filter array from a name search plus caller
 * parameters, and keeps the sort order and the page size. doInBackground runs loadBrandRankList,
 * which parses the JSON parts of the reply. Database, network and other failures become
 * error-status results instead of exceptions.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadBrandRankListAsyncTaskResult;
import ue.core.report.dao.BrandRankDao;
import ue.core.report.vo.BrandRankVo;
import ue.core.report.vo.CountVo;

/**
 * 品牌销量排行
 */
public final class LoadBrandRankListAsyncTask extends BaseAsyncTask<LoadBrandRankListAsyncTaskResult> {

    /**
     * Ready-made sort orders on one field each, ascending and descending, by "orderNum",
     * "totalNum", "totalMoney" and "totalPofit". A caller passes one of these arrays as
     * fieldOrders to pick the ranking order.
     */
    public static final FieldOrder[] orderNumAscOrders = {FieldOrder.asc("orderNum")};
    public static final FieldOrder[] orderNumDescOrders = {FieldOrder.desc("orderNum")};
    public static final FieldOrder[] totalNumAscOrders = {FieldOrder.asc("totalNum")};
    public static final FieldOrder[] totalNumDescOrders = {FieldOrder.desc("totalNum")};
    public static final FieldOrder[] totalMoneyAscOrders = {FieldOrder.asc("totalMoney")};
    public static final FieldOrder[] totalMoneyDescOrders = {FieldOrder.desc("totalMoney")};
    public static final FieldOrder[] totalPofitAscOrders = {FieldOrder.asc("totalPofit")};
    public static final FieldOrder[] totalPofitDescOrders = {FieldOrder.desc("totalPofit")};

    /**
     * Filter templates with no value, for callers that build filter parameters by saleman,
     * customer or customer category.
     */
    public static final FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customerId", null);
    public static final FieldFilter customerCategoryFieldFilter = FieldFilter.eq("customerCategory", null);

    /**
     * A like-filter on "name" tagged "b". The detail task uses "c" for the same field, so the two
     * queries tag the name search differently.
     */
    private static final List<FieldFilter> nameLikeFilters = Arrays.asList(FieldFilter.like("name", null, "b"));


    /**
     * There is no brand argument here, unlike the detail task. The query is shaped only by the
     * name search, the filter parameters, the sort order and limit.
     */
    public LoadBrandRankListAsyncTask(Context context, int limit, String name, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(nameLikeFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(limit);
    }

    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;


    @Override
    protected Object doInBackground(Object[] params) {
        return loadBrandRankList();
    }

    /**
     * The varargs parameter is not used; doInBackground calls this method with no arguments.
     */
    protected LoadBrandRankListAsyncTaskResult loadBrandRankList(Void... params) {

        BrandRankDao dao = getDao(BrandRankDao.class);
        LoadBrandRankListAsyncTaskResult result;

        try {
            // 从服务器中加载品牌销量排行
            HashMap<String, Object> reply = dao.findPage(fieldFilters, fieldOrders, pageable);

            List<BrandRankVo> brandRankList = null;
            CountVo countVo = null;
            // If "rsBrandRank" is absent or null, brandRankList stays null rather than empty.
            if (reply.get("rsBrandRank") != null) {
                brandRankList = JSONUtils.parseArray(reply.get("rsBrandRank").toString(), BrandRankVo.class);
            }
            // Here the count is one JSON object parsed with parseObject, not an array as in the
            // detail task.
            if (reply.get("cBrandRank") != null) {
                countVo = JSONUtils.parseObject(reply.get("cBrandRank").toString(), CountVo.class);
            }

            // Either argument may be null when its key was missing from the reply.
            result = new LoadBrandRankListAsyncTaskResult(brandRankList,countVo);

        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading enterprise user.", ex);
            result = new LoadBrandRankListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading enterprise user.", ex);
            result = new LoadBrandRankListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", ex);
            result = new LoadBrandRankListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
