/*
 * Supplies the filter parameters for goods-category stock queries, following
 * LoadFieldFilterParameterListAsyncTask with GoodsStockDao as the source.
 * getFieldFilterParameterNames returns GoodsStockDao's goods-category name list. The background
 * call fetches the parameters for the inherited name with a fixed "bg" qualifier. Errors are
 * logged and reported as ERROR_DB, as a getErrorStatus value, or as ERROR.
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
 * 商品类别库存加载字段过滤条件异步任务
 */
public final class LoadGoodsCategoryStockFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {


    @Override
    protected Object doInBackground(Object... params) {
        return loadFieldFilterParameterList((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // The same static list is returned for every instance, whatever the user's role.
        return GoodsStockDao.fieldFilterParameterNamesForGoodsCategory;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameterList(Void... parameters) {
        LoadFieldFilterParameterListAsyncTaskResult result;
        GoodsStockDao goodsDao = getDao(GoodsStockDao.class);
        try {
            // name is the inherited field and is read at run time; "bg" is passed to the DAO as a
            // fixed second argument.
            List<FieldFilterParameter> fieldFilterParameters = goodsDao.getFieldFilterParameters(name, "bg");
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            // The most specific catch comes first: DbException, then HttpException, then
            // everything else.
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
