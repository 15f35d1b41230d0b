/*
 * Fetches the advanced-filter parameters for time promotions from TimePromotionDao, using the
 * parameter names that the same DAO publishes.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.TimePromotionDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * The class has no constructor of its own, so it is created through the parent's no-argument
 * constructor and takes no Context, unlike the other tasks here.
 */
public final class LoadTimePromotionFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {
    @Override
    public List<String> getFieldFilterParameterNames() {
        return TimePromotionDao.fieldFilterParameterNames;
    }

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        TimePromotionDao dao = getDao(TimePromotionDao.class);
        try {
            // name is inherited from LoadFieldFilterParameterListAsyncTask and is not assigned in
            // this class. Database errors map to ERROR_DB and all others to ERROR.
            List<FieldFilterParameter> fieldFilterParameters = dao.getFieldFilterParameters(name);
            return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);
            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
