/*
 * Provides the field filter parameters for package promotions on top of the shared
 * LoadFieldFilterParameterListAsyncTask. The parameter names are one fixed list from
 * PackagePromotionDao, independent of the login. The parameters are fetched using the inherited
 * name field, and the results or statuses are wrapped in a
 * LoadFieldFilterParameterListAsyncTaskResult.
 */
package ue.core.bas.asynctask;

import java.util.List;

import ue.core.bas.dao.PackagePromotionDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

public final class LoadPackagePromotionFieldFilterParameterListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFieldFilterParameters((Void[]) params);
    }

    @Override
    public List<String> getFieldFilterParameterNames() {
        return PackagePromotionDao.fieldFilterParameterNames;
    }

    protected LoadFieldFilterParameterListAsyncTaskResult loadFieldFilterParameters(Void... params) {
        PackagePromotionDao packagePromotionDao = getDao(PackagePromotionDao.class);

        LoadFieldFilterParameterListAsyncTaskResult result;

        try {
            // The inherited name is passed as the lookup argument. A DbException gives ERROR_DB,
            // and every other failure gives ERROR.
            List<FieldFilterParameter> fieldFilterParameters = packagePromotionDao.getFieldFilterParameters(name);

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
