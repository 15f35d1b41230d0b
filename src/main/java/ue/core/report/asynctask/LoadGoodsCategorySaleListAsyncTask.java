/*
 * Loads one page of goods category sales together with a count summary. The constructor builds
 * filters from the shared classification, code and name templates plus the search name and the
 * extra parameters. When a category code is given, it then appends an equality filter on that
 * code. loadGoodsCategorySale sends the filters, orders and page to GoodsCategorySaleDao.findPage
 * and parses two sections of the returned map: the rows under "rsGoodsCategory" and the counts
 * under "cGoodsCategory", of which only the first is kept. Failures become results that carry an
 * error status.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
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
import ue.core.report.asynctask.result.LoadGoodsCategorySaleListAsyncTaskResult;
import ue.core.report.dao.GoodsCategorySaleDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.GoodsCategorySaleVo;

/**
 * 商品类别销售分析列表的异步任务
 */
public final class LoadGoodsCategorySaleListAsyncTask extends BaseAsyncTask<LoadGoodsCategorySaleListAsyncTaskResult> {
    private FieldFilter[] fieldFilters;
    private FieldOrder[] fieldOrders;
    private Pageable pageable;

    /**
     * One-field sort orders on quantity or money, ascending or descending, that callers can pass
     * as fieldOrders.
     */
    public static final FieldOrder[] qtyAscOrdersForGoodsCategory = {
            FieldOrder.asc("qty"),
    };

    public static final FieldOrder[] qtyDescOrdersForGoodsCategory = {
            FieldOrder.desc("qty"),
    };

    public static final FieldOrder[] moneyAscOrders = {
            FieldOrder.asc("money"),
    };

    public static final FieldOrder[] moneyDescOrders = {
            FieldOrder.desc("money"),
    };

    /**
     * Text-search templates on the bgc-prefixed classification, code and name fields. The search
     * name is applied to them through TypeUtils.toFieldFilterArray in the constructor.
     */
    private static final List<FieldFilter> goodsCategoryFilters = Arrays.asList(FieldFilter.like("bgc.classification", null),
            FieldFilter.like("bgc.code", null),
            FieldFilter.like("bgc.name", null));

    /**
     * One static filter is shared by all instances, so no task sets its value; each task adds a
     * category filter of its own.
     */
    private static final FieldFilter categoryCodeFilter = FieldFilter.eq("categoryCode",null);
    /**
     * 构造获取商品类别销售列表的异步任务。
     *
     * @param context           上下文。
     * @param pageSize          查询时的页面大小。
     * @param name              通用查询参数名字。
     * @param categoryCode        商品类别代码
     * @param fieldFilterParameters 字段过滤参数数组。
     * @param fieldOrders           排序选项数组。
     */
    public LoadGoodsCategorySaleListAsyncTask(Context context, int pageSize, String name,String categoryCode,
                                   FieldFilterParameter[] fieldFilterParameters, FieldOrder[] fieldOrders) {
        super(context);

        this.fieldFilters = TypeUtils.toFieldFilterArray(goodsCategoryFilters, name, fieldFilterParameters);
        this.fieldOrders = fieldOrders;
        this.pageable = new Pageable(pageSize);
        // A null, empty or whitespace-only code adds no category filter. ArrayUtils.add returns a
        // new array one element longer, so n built filters and the code "01" give n+1 filters, the
        // last being categoryCode equal to "01".
        if (StringUtils.isNotBlank(categoryCode)) {
            this.fieldFilters = ArrayUtils.add(fieldFilters, FieldFilter.eq("categoryCode", categoryCode));
        }
    }

    /**
     * 加载商品类别销售列表
     */
    protected LoadGoodsCategorySaleListAsyncTaskResult loadGoodsCategorySale(Void... params) {
        GoodsCategorySaleDao goodsCategorySaleDao = getDao(GoodsCategorySaleDao.class);

        LoadGoodsCategorySaleListAsyncTaskResult result;
        try {
            // If the map were null, the get calls would throw and the last catch would turn that
            // into ERROR.
            HashMap<String, Object>  map = goodsCategorySaleDao.findPage( fieldFilters, fieldOrders,pageable );
            List<GoodsCategorySaleVo> list = null;
            // When "rsGoodsCategory" is absent, list stays null rather than empty.
            if ( map.get("rsGoodsCategory") != null ) {
                list = JSONUtils.parseArray(map.get("rsGoodsCategory").toString(), GoodsCategorySaleVo.class);
            }

            CountVo countVo = null;
            List<CountVo> cCountVo;
            // The count section is a JSON array. If the section is absent or the array is empty,
            // countVo stays null; otherwise its first element becomes the summary.
            if ( map.get("cGoodsCategory") != null ) {
                cCountVo = JSONUtils.parseArray(map.get("cGoodsCategory").toString(), CountVo.class);
                if ( CollectionUtils.isNotEmpty( cCountVo ) ) {
                    countVo = JSONUtils.parseArray(map.get("cGoodsCategory").toString(), CountVo.class).get(0);
                }
            }
            result = new LoadGoodsCategorySaleListAsyncTaskResult(list,countVo);
        } catch (DbException e) {
            // A DbException gives ERROR_DB, an HttpException gives the status from getErrorStatus,
            // and any other exception gives ERROR, including a parsing failure.
            LogUtils.e("Encountered a db error when loading goods category sale.", e);
            result = new LoadGoodsCategorySaleListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading goods category sale.", e);
            result = new LoadGoodsCategorySaleListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading goods category sale.", e);
            result = new LoadGoodsCategorySaleListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are ignored because the filters, orders and page were fixed in the
        // constructor.
        return loadGoodsCategorySale();
    }
}
