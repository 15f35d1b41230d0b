/*
 * Loads one page of salesperson ranking rows plus a count object through SalemanRankDao, and wraps
 * either the data or an error status in a LoadSalemanRankListAsyncTaskResult. The constructor
 * fixes the whole query up front. It merges the keyword and any filter parameters with the base
 * filters through TypeUtils, keeps the caller's order array and builds a Pageable from the page
 * size. doInBackground then calls loadSalemanRankList, which parses the two entries of the map the
 * DAO returns, each only when it is present. The public order arrays are ready-made single-field
 * sorts that fit the order argument.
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
import ue.core.report.asynctask.result.LoadSalemanRankListAsyncTaskResult;
import ue.core.report.dao.SalemanRankDao;
import ue.core.report.vo.CountVo;
import ue.core.report.vo.SalemanRankVo;

/**
 * 加载业务员排行列表异步任务
 *
 */
public final class LoadSalemanRankListAsyncTask extends BaseAsyncTask<LoadSalemanRankListAsyncTaskResult> {

    /**
     * 排序orderTotal升序
     */
    public static final ue.core.common.query.FieldOrder[] orderTotalAscOrders = new FieldOrder[]{FieldOrder.asc("orderTotal")};
    /**
     * 排序orderTotal降序
     */
    public static final ue.core.common.query.FieldOrder[] orderTotalDescOrders = new FieldOrder[]{FieldOrder.desc("orderTotal")};
    /**
     * 排序receivableMoney升序
     */
    public static final ue.core.common.query.FieldOrder[] receivableMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("receivableMoney")};
    /**
     * 排序receivableMoney降序
     */
    public static final ue.core.common.query.FieldOrder[] receivableMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("receivableMoney")};
    /**
     * 排序gatheringMoney升序
     */
    public static final ue.core.common.query.FieldOrder[] gatheringMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("gatheringMoney")};
    /**
     * 排序gatheringMoney降序
     */
    public static final ue.core.common.query.FieldOrder[] gatheringMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("gatheringMoney")};
    /**
     * 排序mreceivableMoney升序
     */
    public static final ue.core.common.query.FieldOrder[] mreceivableMoneyAscOrders = new FieldOrder[]{FieldOrder.asc("mreceivableMoney")};
    /**
     * 排序mreceivableMoney降序
     */
    public static final ue.core.common.query.FieldOrder[] mreceivableMoneyDescOrders = new FieldOrder[]{FieldOrder.desc("mreceivableMoney")};
    /**
     * 排序sreceivableMoney升序
     */
    public static final ue.core.common.query.FieldOrder[] sreceivableMoneyAscOrders =  new FieldOrder[]{FieldOrder.asc("sreceivableMoney")};
    /**
     * 排序sreceivableMoney降序
     */
    public static final ue.core.common.query.FieldOrder[] sreceivableMoneyDescOrders =  new FieldOrder[]{FieldOrder.desc("sreceivableMoney")};
    /**
     * 排序rate升序
     */
    public static final ue.core.common.query.FieldOrder[] rateAscOrders = new FieldOrder[]{FieldOrder.asc("rate")};
    /**
     * 排序rate降序
     */
    public static final ue.core.common.query.FieldOrder[] rateDescOrders = new FieldOrder[]{FieldOrder.desc("rate")};

    /**
     * Template filters passed with the keyword and filter parameters to
     * TypeUtils.toFieldFilterArray, which builds this task's filter array; its one entry is a like
     * filter on name whose value starts as null.
     */
    private static final List<FieldFilter> baseFilters = Arrays.asList(
            // 模糊查询keyword
            FieldFilter.like("name", null)
    );
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;
    /**
     * Built once per task from the page size, so every run of this instance queries with the same
     * page request.
     */
    private Pageable pageable;

    @Override
    protected Object doInBackground(Object[] aParams) {
        // The parameters are ignored; all query input comes from the fields set in the
        // constructor.
        return this.loadSalemanRankList();
    }

    public LoadSalemanRankListAsyncTask(Context aContext,
                                        int aPageSize,
                                        String aKeyword,
                                        FieldFilterParameter[] aFieldFilterParameters,
                                        FieldOrder[] aFieldOrder) {
        super(aContext);

        this.fieldFilters = TypeUtils.toFieldFilterArray(baseFilters, aKeyword, aFieldFilterParameters);
        this.orders = aFieldOrder;
        this.pageable = new Pageable(aPageSize);
    }

    protected LoadSalemanRankListAsyncTaskResult loadSalemanRankList(Void... aParams) {
        LoadSalemanRankListAsyncTaskResult result;

        SalemanRankDao dao = this.getDao(SalemanRankDao.class);
        try {
            HashMap<String,Object> rs;
            // The DAO answers with a map keyed by "rsSalemanRank" and "cSalemanRank"; a null map
            // would make rs.get throw, which lands in the generic Exception branch and yields
            // ERROR.
            rs = dao.findPage(fieldFilters, orders, pageable);
            List<SalemanRankVo> rsSalemanRank = null;
            CountVo cSalemanRank = null;
            // Each entry is turned into text with toString and parsed by JSONUtils; a missing key
            // leaves its value null, so a successful result can still carry a null list or a null
            // count.
            if (rs.get("rsSalemanRank") != null)
                rsSalemanRank = JSONUtils.parseArray(rs.get("rsSalemanRank").toString(),SalemanRankVo.class);
            if (rs.get("cSalemanRank") != null)
                cSalemanRank = JSONUtils.parseObject(rs.get("cSalemanRank").toString(),CountVo.class);
            result = new LoadSalemanRankListAsyncTaskResult(rsSalemanRank,cSalemanRank);
        } catch (DbException e) {
            // Catch order matters: DbException maps to ERROR_DB, HttpException to a status from
            // getErrorStatus, and any other Exception in the try block to ERROR.
            LogUtils.e("Encountered a db error when loading enterprise user.", e);
            result = new LoadSalemanRankListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading enterprise user.", e);
            // The status is derived from the exception by the base class rather than being a fixed
            // code.
            result = new LoadSalemanRankListAsyncTaskResult(this.getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading enterprise user.", e);
            result = new LoadSalemanRankListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }

}
