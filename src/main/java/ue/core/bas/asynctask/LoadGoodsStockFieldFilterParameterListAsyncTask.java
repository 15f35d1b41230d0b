/*
 * Supplies the field filter parameters for the goods stock list. It reports GoodsStockDao's
 * parameter names to the LoadFieldFilterParameterListAsyncTask base. In the background it asks
 * GoodsStockDao for the parameters of the inherited name under alias bg. Parameters or a failure
 * status arrive in a LoadFieldFilterParameterListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsStockDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 载入商品库存字段过滤条件列表异步任务
 */
public final class LoadGoodsStockFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    /**
     * This hands the base class the static list reference held on GoodsStockDao, so the base sees
     * the same list object the DAO holds.
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        return GoodsStockDao.fieldFilterParameterNames;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadFieldFilterParameterList((Void[]) objects);
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void... params) {
        GoodsStockDao goodsStockDao = getDao(GoodsStockDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;

        try {
            // The name field comes from the base task. bg is the goods table alias, the same alias
            // the stock list task uses for its goods filters and orders.
            List<FieldFilterParameter> parameters = goodsStockDao.getFieldFilterParameters(
                    name, "bg");
            result = new LoadFieldFilterParameterListAsyncTaskResult(parameters);
        } catch (DbException ex) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", ex);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException ex) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", ex);
            result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(ex));
        } catch (Exception ex) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", ex);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
