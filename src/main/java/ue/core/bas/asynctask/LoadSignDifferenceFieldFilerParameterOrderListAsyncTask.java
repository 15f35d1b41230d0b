/*
 * Supplies the field filter parameters for signed-difference orders by plugging
 * SignedDifferenceOrderDao into the LoadFieldFilterParameterListAsyncTask base.
 * getFieldFilterParameterNames exposes the DAO's fieldFilterParameterNamesForAvailablePeriod list,
 * and the background step asks the DAO for the parameters of the inherited name, passing the fixed
 * second argument "lr". The list comes back in a LoadFieldFilterParameterListAsyncTaskResult, or
 * as a status: ERROR_DB for database errors, one from getErrorStatus for HTTP errors, and ERROR
 * otherwise.
 */
package ue.core.bas.asynctask;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.SignedDifferenceOrderDao;
import ue.core.common.asynctask.LoadFieldFilterParameterListAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.asynctask.result.LoadFieldFilterParameterListAsyncTaskResult;
import ue.core.common.query.FieldFilterParameter;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;

/**
 * [载入SignedDifference查询条件 List] 异步任务
 */
public class LoadSignDifferenceFieldFilerParameterOrderListAsyncTask extends LoadFieldFilterParameterListAsyncTask {

    @Override
    public List<String> getFieldFilterParameterNames(){
        return SignedDifferenceOrderDao.fieldFilterParameterNamesForAvailablePeriod;
    }

    @Override
    protected LoadFieldFilterParameterListAsyncTaskResult doInBackground(Void... params) {
        SignedDifferenceOrderDao signedDifferenceOrderDao = getDao(SignedDifferenceOrderDao.class);

        try {
            // The name field is inherited and not set in this class; the second argument is always
            // the literal "lr".
            List<FieldFilterParameter> fieldFilterParameters = signedDifferenceOrderDao.getFieldFilterParameters(name, "lr");

            return new LoadFieldFilterParameterListAsyncTaskResult(fieldFilterParameters);
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when loading field filter parameters.", e);

            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR_DB);
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when loading field filter parameters.", e);

            return new LoadFieldFilterParameterListAsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when loading field filter parameters.", e);

            return new LoadFieldFilterParameterListAsyncTaskResult(AsyncTaskResult.ERROR);
        }
    }
}
