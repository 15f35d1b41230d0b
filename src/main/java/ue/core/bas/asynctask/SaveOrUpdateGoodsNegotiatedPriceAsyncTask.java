/*
 * Saves or updates one negotiated goods price in the background and reports the outcome as an
 * AsyncTaskResult. The constructor stores the price, doInBackground forwards to
 * saveOrUpdateGoodsNegotiatedPrice, and that method gets a GoodsNegotiatedPriceDao from the base
 * class. A single saveOrUpdate call does the write, so this task does not itself pick between
 * insert and update. The DAO's failures are logged and mapped to database, network, stale-data,
 * already-exists or generic error statuses.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsNegotiatedPriceDao;
import ue.core.bas.entity.GoodsNegotiatedPrice;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

public final class SaveOrUpdateGoodsNegotiatedPriceAsyncTask extends BaseAsyncTask {

    /**
     * Price passed as is to the DAO.
     */
    private GoodsNegotiatedPrice            negotiatedPrice;

    @Override
    protected Object doInBackground(Object... args) {
        return saveOrUpdateGoodsNegotiatedPrice((Void[]) args);
    }

    public SaveOrUpdateGoodsNegotiatedPriceAsyncTask(Context context,
                                                     GoodsNegotiatedPrice negotiatedPrice) {
        super(context);
        this.negotiatedPrice = negotiatedPrice;
    }

    protected AsyncTaskResult saveOrUpdateGoodsNegotiatedPrice(Void... args) {
        GoodsNegotiatedPriceDao dao = getDao(GoodsNegotiatedPriceDao.class);
        AsyncTaskResult result;
        try {
            // Success means saveOrUpdate returned without throwing, whichever path it took.
            dao.saveOrUpdate(negotiatedPrice);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating goods negotiated price.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating goods negotiated price.", e);
            // The base class's getErrorStatus turns the network exception into the status.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when updating goods negotiated price.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // A stale-data conflict gives the dirty-data status, and the exception message is kept
            // so the caller can explain it.
            result.setMessage(e.getMessage());
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered a network error when updating goods negotiated price.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // A duplicate gives the already-exists status, also with the exception message
            // attached.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating goods negotiated price.", e);
            // The catch-all follows every specific handler; any other failure gives a plain error
            // with no message.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
