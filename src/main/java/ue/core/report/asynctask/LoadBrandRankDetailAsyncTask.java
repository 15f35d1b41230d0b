/*
 * Loads one page of detail rows for a single brand in the brand sales ranking, plus count rows,
 * and returns both in one result object. The constructor fixes the brand, the filters, the sort
 * order and the page size. doInBackground then calls loadBrandRankDetail, which queries
 * BrandRankDao and parses the two JSON parts of the reply into value objects. Each failure is
 * caught and logged, then turned into an error-status result, so the task returns a result instead
 * of throwing.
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
import ue.core.report.asynctask.result.LoadBrandRankDetailAsyncTaskResult;
import ue.core.report.dao.BrandRankDao;
import ue.core.report.vo.BrandDetailVo;
import ue.core.report.vo.CountVo;

/**
 * 品牌销量排行详情
 */
public final class LoadBrandRankDetailAsyncTask extends BaseAsyncTask<LoadBrandRankDetailAsyncTaskResult> {

    /**
     * Filter templates with no value set, for callers that build filter parameters by saleman,
     * customer or customer category.
     */
    public static final FieldFilter salemanIdFieldFilter = FieldFilter.eq("salemanId", null);
    public static final FieldFilter customerIdFieldFilter = FieldFilter.eq("customerId", null);
    public static final FieldFilter customerCategoryFieldFilter = FieldFilter.eq("customerCategory", null);

    /**
     * A single like-filter on "name" tagged "c". The constructor passes it, with the search text
     * and the caller's parameters, to TypeUtils.toFieldFilterArray to build this task's filters.
     */
    private static final List<FieldFilter> nameLikeFilters = Arrays.asList(FieldFilter.like("name", null, "c"));

    /**
     * limit becomes the Pageable page size. brandName stays outside the filter array and is passed
     * as its own argument to findDetailPage.
     */
    public LoadBrandRankDetailAsyncTask(Context context, int limit, String name, String brandName, FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);

        this.brandName = brandName;
        this.fieldFilters = TypeUtils.toFieldFilterArray(nameLikeFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(limit);
    }

    private String brandName;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;


    @Override
    protected Object doInBackground(Object[] params) {
        return loadBrandRankDetail();
    }

    /**
     * The varargs parameter is not used; doInBackground calls this method with no arguments.
     */
    protected LoadBrandRankDetailAsyncTaskResult loadBrandRankDetail(Void... params) {

        BrandRankDao dao = getDao(BrandRankDao.class);
        LoadBrandRankDetailAsyncTaskResult result;

        try {
            // 从服务器中加载品牌销量排行详情
            HashMap<String, Object> reply = dao.findDetailPage(brandName, fieldFilters, fieldOrders, pageable);

            List<BrandDetailVo> brandDetailVos = null;
            List<CountVo> countVos = null;

            // A missing or null entry leaves brandDetailVos null rather than empty, so readers of
            // the result must handle null. The reply value is turned back into a string and parsed
            // again as a JSON array.
            if (reply.get("rsBrandRankDetail") != null) {
                brandDetailVos = JSONUtils.parseArray(reply.get("rsBrandRankDetail").toString(), BrandDetailVo.class);
            }
            // Counts arrive here as an array and are parsed into a list of CountVo, unlike the
            // single CountVo read by the brand list task.
            if (reply.get("cBrandRankDetail") != null) {
                countVos = JSONUtils.parseArray(reply.get("cBrandRankDetail").toString(), CountVo.class);
            }

            result = new LoadBrandRankDetailAsyncTaskResult(brandDetailVos,countVos);

        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading brand rank detail.", ex);
            result = new LoadBrandRankDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            // The base class's getErrorStatus turns the network exception into the status stored
            // in the result.
            LogUtils.e("Encountered a network error when loading brand rank detail.", ex);
            result = new LoadBrandRankDetailAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading brand rank detail.", ex);
            result = new LoadBrandRankDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
