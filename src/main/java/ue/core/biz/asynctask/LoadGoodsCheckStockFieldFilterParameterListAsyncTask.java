/*
 * Loads the filter parameters for the goods check-stock search in the background.
 * getFieldFilterParameterNames supplies GoodsStockDao's check-stock names.
 * loadFieldFilterParameters asks GoodsStockDao for parameters under the inherited name field, with
 * "bg" as the second argument. It wraps them, or an error status, in the result.
 */
package ue.core.biz.asynctask;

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
 * 加载搜索参数列表的AsyncTask。
 */
public final class LoadGoodsCheckStockFieldFilterParameterListAsyncTask
        extends LoadFieldFilterParameterListAsyncTask
{
    @Override
    protected Object doInBackground(Object... params)
    {
        // Params are ignored; the lookup key is the inherited name field.
        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames()
    {
        // A fixed list regardless of role or authorization, unlike the fee and delivery variants.
        return GoodsStockDao.checkStockfieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... ps)
    {
        GoodsStockDao goodsStockDao = getDao(GoodsStockDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;

        try
        {
            // Unlike the fee and delivery tasks, this DAO call takes the extra "bg" argument
            // alongside name.
            List<FieldFilterParameter> fieldFilterParameters = goodsStockDao.getFieldFilterParameters(name, "bg");
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        }
        catch (DbException e)
        {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            // Each failure still yields a new result object carrying a status, so the method never
            // returns null.
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        }
        catch (HttpException e)
        {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);
            // Network failures take the status getErrorStatus derives rather than a fixed code.
            result = new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        }
        catch (Exception e)
        {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            // The generic catch stays last so the specific clauses above remain reachable.
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }

        return result;
    }
}
