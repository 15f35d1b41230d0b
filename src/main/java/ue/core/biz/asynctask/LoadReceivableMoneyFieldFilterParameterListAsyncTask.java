/*
 * Supplies the custom field filter parameters for receivable money. doInBackground calls
 * loadFieldFilterParameters, which asks OrderDao for the parameters under the inherited name and
 * wraps either them or an error status in the result.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * 读取应收货款自定义字段过滤条件列表异步任务。
 */
public class LoadReceivableMoneyFieldFilterParameterListAsyncTask extends
        LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object... params) {
        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        // Returns the same OrderDao list for every login; unlike the receipt variant, no
        // authorization check chooses between lists.
        return OrderDao.receivableMoneyFieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        OrderDao dao = getDao(OrderDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name comes from the parent class and goes to the DAO as it stands.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }

}
