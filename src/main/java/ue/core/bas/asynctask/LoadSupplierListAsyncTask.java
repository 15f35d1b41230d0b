/*
 * Loads one page of suppliers for a list screen. The constructor builds three things: a
 * FieldFilter array from the name and mobile like filters, the remainder text and the advanced
 * filter parameters; the chosen orders; and a Pageable from the page index. doInBackground passes
 * all three to SupplierDao.findPage and wraps the returned list in a
 * LoadSupplierListAsyncTaskResult. Exceptions do not escape: each kind becomes a result that
 * carries an error status instead of a list.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.asynctask.result.LoadSupplierListAsyncTaskResult;
import ue.core.bas.dao.SupplierDao;
import ue.core.bas.vo.SupplierVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.query.FieldFilter;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.query.FieldOrder;
import ue.core.common.query.Pageable;
import ue.core.common.util.LogUtils;
import ue.core.common.util.TypeUtils;
import ue.core.exception.DbException;

@SuppressWarnings("UnusedDeclaration")
public class LoadSupplierListAsyncTask extends BaseAsyncTask {
    /**
     * Ready-made sort orders on debt_money and last_trade_date, ascending or descending, for use
     * as the constructor's orders argument. Each is a one-element array that uses the same "s"
     * argument as the search filters.
     */
    public static final FieldOrder[] debtMoneyAscOrders = {FieldOrder.asc("debt_money", "s")};
    public static final FieldOrder[] debtMoneyDescOrders = {FieldOrder.desc("debt_money", "s")};
    public static final FieldOrder[] lastTradeDateAscOrders = {FieldOrder.asc("last_trade_date", "s")};
    public static final FieldOrder[] lastTradeDateDescOrders = {FieldOrder.desc("last_trade_date", "s")};

    /**
     * This list is static and built with null values, so every instance shares it. This class only
     * reads it, passing it to TypeUtils.toFieldFilterArray in the constructor.
     */
    private static final List<FieldFilter> searchFilters = Arrays.asList(FieldFilter.like("name", null, "s"),
            FieldFilter.like("mobile", null, "s"));

    private Pageable pageable;
    private FieldFilter[] fieldFilters;
    private FieldOrder[] orders;

    public LoadSupplierListAsyncTask(Context context, int pageIndex, String remainder, FieldFilterParameter[] advanceFilterParameters, FieldOrder[] orders) {
        super(context);
        this.fieldFilters = TypeUtils.toFieldFilterArray(searchFilters, remainder, advanceFilterParameters);
        this.orders = orders;
        this.pageable = new Pageable(pageIndex);
    }

    @Override
    protected LoadSupplierListAsyncTaskResult doInBackground(Void... params) {
        SupplierDao dao = getDao(SupplierDao.class);
        try {
            List<SupplierVo> supplierVoList = dao.findPage(fieldFilters, orders, pageable);
            return new LoadSupplierListAsyncTaskResult(supplierVoList);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading supplier.", e);
            return new LoadSupplierListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            // Network failures get their status from the inherited getErrorStatus rather than from
            // a fixed code, so callers can tell them apart from ERROR_DB and ERROR.
            LogUtils.e("Encountered a network error when loading supplier.", e);
            return new LoadSupplierListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading supplier.", e);
            return new LoadSupplierListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
