/*
 * Loads one page of stock in/out totals for a bill type and returns the CarInOutStockVo rows, or
 * an error status, in a LoadInOutStockTotalAsyncTaskResult. The constructor merges ten like
 * filters with the keyword and parameter filters, keeps the orders and builds a Pageable from
 * size. doInBackground calls loadInOutStockTotal, which queries InOutStockTotalDao.findPage with
 * those stored values and the bill type. Failures are logged and mapped to a status instead of
 * being thrown.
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
import ue.core.report.asynctask.result.LoadInOutStockTotalAsyncTaskResult;
import ue.core.report.dao.InOutStockTotalDao;
import ue.core.report.vo.CarInOutStockVo;

/**
 * 出入库汇总
 *
 * @category ue.core.report.asynctask
 */
public final class LoadInOutStockTotalAsyncTask extends BaseAsyncTask<LoadInOutStockTotalAsyncTaskResult> {

    /**
     * 模糊搜索字段
     */
    private final static List<FieldFilter> likeFilters = Arrays.asList(
            FieldFilter.like("code", null, "g"),
            FieldFilter.like("name", null, "g"),
            FieldFilter.like("barcode", null, "g"),
            FieldFilter.like("lu_barcode", null, "g"),
            FieldFilter.like("mid_barcode", null, "g"),
            FieldFilter.like("spec", null, "g"),
            FieldFilter.like("property1", null, "g"),
            FieldFilter.like("property2", null, "g"),
            FieldFilter.like("property3", null, "g"),
            FieldFilter.like("pinyin_acronym", null, "g"));

    /**
     * 字段筛选器
     */
    private FieldFilter[] fieldFilters;

    /**
     * 字段排序器
     */
    private FieldOrder[] orders;

    /**
     * 分页信息
     */
    private Pageable pageable;

    /**
     * 单据类型
     */
    private String billType;


    /**
     * 构造一个加载出入库汇总数据的异步任务。
     *
     * @param context
     * @param size
     * @param keyword
     * @param billType
     * @param parameters
     * @param fieldOrders
     */
    public LoadInOutStockTotalAsyncTask(Context context, int size, String keyword, String billType, FieldFilterParameter[] parameters, FieldOrder[] fieldOrders) {
        super(context);
        // The like filters cover code, name, barcode, lu_barcode, mid_barcode, spec, property1 to
        // property3 and pinyin_acronym, all with the "g" argument. Unlike the detail task, no
        // extra filters array is merged in.
        this.fieldFilters = TypeUtils.toFieldFilterArray(likeFilters, keyword, parameters);
        this.orders = fieldOrders;
        this.pageable = new Pageable(size);
        // billType is kept apart from the filters and reaches findPage as its own first argument.
        this.billType = billType;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // The params given to execute are ignored; everything the load needs was stored by the
        // constructor.
        return loadInOutStockTotal();
    }

    /**
     * 加载出入库存汇总数据。
     *
     * @param params
     * @return
     */
    protected LoadInOutStockTotalAsyncTaskResult loadInOutStockTotal(Void... params) {
        LoadInOutStockTotalAsyncTaskResult result;

        // The DAO is obtained before the try, so an exception from getDao is not caught by the
        // clauses below.
        InOutStockTotalDao dao = getDao(InOutStockTotalDao.class);
        try {
            // The DAO returns typed rows directly, so no map lookup or JSON parsing is needed
            // here, unlike the fee and overdue tasks.
            List<CarInOutStockVo> carInOutStockVos = dao.findPage(billType, fieldFilters, orders, pageable);
            result = new LoadInOutStockTotalAsyncTaskResult(carInOutStockVos);
        } catch (DbException e) {
            // Catch clauses are tried in order: DbException gives ERROR_DB, HttpException gives
            // the status from getErrorStatus, and any other exception gives ERROR.
            LogUtils.e("Encountered a db error when loading InOutStockTotal list.", e);
            result = new LoadInOutStockTotalAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading InOutStockTotal list.", e);
            result = new LoadInOutStockTotalAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading InOutStockTotal list.", e);
            result = new LoadInOutStockTotalAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        // Each branch above assigns result exactly once before it is returned.
        return result;
    }

}
