/*
 * Loads the filter parameters that can be chosen for the goods category sales report, through
 * GoodsCategorySaleDao and the name held by the base task. It also reports that DAO's fixed list
 * of parameter names. Database errors, network errors and any other exception each map to their
 * own error status, so the caller always gets a result object.
 */
package ue.core.report.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.report.dao.GoodsCategorySaleDao;

/**
 * 异步加载商品类别销售字段过滤参数列表的任务
 */
public final class LoadGoodsCategorySaleFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    /**
     * 加载指定名字的字段过滤参数列表
     *
     * @param params 可变参数。
     * @return 加载指定名字的字段过滤参数列表的异步任务结果。
     */
    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        GoodsCategorySaleDao goodsSaleReportDao = getDao(GoodsCategorySaleDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // The name field comes from the base task, and the DAO returns the parameters that
            // match it.
            List<FieldFilterParameter> fieldFilterParameters = goodsSaleReportDao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            // A DbException gives ERROR_DB, an HttpException gives the status from getErrorStatus,
            // and any other exception gives ERROR. The two specific catches must stay ahead of the
            // Exception catch.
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

    /**
     * 获取字段过滤参数的名字列表
     * @return 商品类别销售的字段过滤参数名字列表
     */
    @Override
    public List<String> getFieldFilterParameterNames() {
        // The names are the DAO's static list itself.
        return GoodsCategorySaleDao.fieldFilterParameterNames;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params are ignored, and loadFieldFilterParameters is called with none.
        return loadFieldFilterParameters();
    }
}
