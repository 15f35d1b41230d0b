/*
 * Loads one page of stock in/out detail rows in the background and wraps them, or an error status,
 * in a LoadInOutStockDetailAsyncTaskResult. The constructor fixes every query input up front. It
 * merges the like filters, the keyword, the parameter filters and the extra filters into one
 * array, keeps the given orders and builds a Pageable from size. doInBackground then calls
 * loadInOutStockDetail, which passes the warehouse name, bill type, filters, orders and page to
 * InOutStockTotalDao.findDetail. Exceptions thrown inside its try block become status codes in the
 * result instead of propagating.
 */
package ue.core.report.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;
import ue.core.report.asynctask.result.LoadInOutStockDetailAsyncTaskResult;
import ue.core.report.dao.InOutStockTotalDao;
import ue.core.report.vo.InOutStockDetailVo;

/**
 * 出入库明细
 *
 * @category ue.core.report.asynctask
 */
public final class LoadInOutStockDetailAsyncTask extends BaseAsyncTask<LoadInOutStockDetailAsyncTaskResult> {

    /**
     * 创建时间升序排序器
     */
    public final static FieldOrder[] createDateAscOrders = new FieldOrder[]{
            FieldOrder.asc("create_date", "i")
    };

    /**
     * 创建时间降序排序器
     */
    public final static FieldOrder[] createDateDescOrders = new FieldOrder[]{
            FieldOrder.desc("create_date", "i")
    };

    /**
     * 模糊搜索字段
     */
    private final static List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("type", null, "i"),
            FieldFilter.like("warehouse", null, "i"));

    /**
     * 字段筛选器
     */
    private FieldFilter[] fieldFilters;

    /**
     * 字段排序器
     */
    private FieldOrder[] orders;

    /**
     * 分页条件
     */
    private Pageable pageable;

    /**
     * 仓库名称
     */
    private String warehouseName;

    /**
     * 单据类型
     */
    private String billType;


    /**
     * 构造一个读取分页出入库明细数据的异步任务。
     *
     * @param keyword
     * @param parameters
     * @param filters
     * @param fieldOrders
     */
    public LoadInOutStockDetailAsyncTask(Context context, int size, String keyword, String warehouseName,String billType,
                                         FieldFilterParameter[] parameters, FieldFilter[] filters, FieldOrder[] fieldOrders) {
        super(context);
        // Combines the fixed like filters (type and warehouse, both with the "i" argument that the
        // create_date order arrays also use) with the keyword, the parameter filters and the
        // caller's extra filters. The combined array is what findDetail receives; among these
        // tasks this is the only call that passes an extra filters array.
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, parameters, filters);
        this.orders = fieldOrders;
        // The page is built from size alone and handed unchanged to findDetail.
        this.pageable = new Pageable(size);
        this.warehouseName = warehouseName;
        this.billType = billType;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The params given to execute are ignored; the load method runs with an empty Void
        // varargs, so all of its input comes from the fields set in the constructor.
        return loadInOutStockDetail();
    }

    /**
     * 加载出入库存详情。
     *
     * @param params
     * @return
     */
    protected LoadInOutStockDetailAsyncTaskResult loadInOutStockDetail(Void... params) {
        LoadInOutStockDetailAsyncTaskResult result;
        // The DAO is obtained before the try, so an exception from getDao is not turned into an
        // error result by the catch clauses below.
        InOutStockTotalDao dao = getDao(InOutStockTotalDao.class);
        try {
            // warehouseName and billType are passed as their own arguments rather than merged into
            // fieldFilters.
            List<InOutStockDetailVo> inOutStockDetailVos = dao.findDetail(warehouseName,billType, this.fieldFilters, this.orders, this.pageable);
            result = new LoadInOutStockDetailAsyncTaskResult(inOutStockDetailVos);
        } catch (DbException ex) {
            // Catch clauses are tried in order. A DbException maps to ERROR_DB, an HttpException
            // maps to the status getErrorStatus derives from it, and anything else reaches the
            // generic ERROR branch.
            LogUtils.e("Encountered a db error when loading InOutStockDetail list.", ex);
            result = new LoadInOutStockDetailAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading InOutStockDetail list.", ex);
            result = new LoadInOutStockDetailAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading InOutStockDetail list.", ex);
            result = new LoadInOutStockDetailAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        // Every path through the try or one of the catches assigns result before this return.
        return result;
    }

}
