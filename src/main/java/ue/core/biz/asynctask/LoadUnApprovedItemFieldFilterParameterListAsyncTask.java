/*
 * Supplies the custom field filter parameters for unapproved items through UnApprovedItemDao,
 * using the DAO's fixed list of names. It also exposes the DAO's
 * unApprovedItemFieldFilterParameter as a constant on this task.
 */
package ue.core.biz.asynctask;

import java.util.List;

import ue.core.biz.dao.UnApprovedItemDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;

/**
 * 读取未审批事项自定义字段过滤条件列表异步任务。
 */
public class LoadUnApprovedItemFieldFilterParameterListAsyncTask extends
        LoadFieldFilterParameterListAsyncTask {

    /**
     * This is the same object as the DAO's field, not a copy, so a change made through either name
     * shows through both.
     */
    public static final FieldFilterParameter unApprovedItemFieldFilterParameter = UnApprovedItemDao.unApprovedItemFieldFilterParameter;

    @Override
    protected Object doInBackground(Object... params) {
        return loadFieldFilterParameters();
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return UnApprovedItemDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        UnApprovedItemDao dao = getDao(UnApprovedItemDao.class);
        LoadFieldFilterParameterListAsyncTaskResult result;
        try {
            // name is inherited from the parent class and passed through as it stands.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            result = new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            result = new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
        return result;
    }
}
