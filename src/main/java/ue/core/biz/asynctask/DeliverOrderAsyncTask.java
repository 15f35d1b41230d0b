/*
 * Marks one order as delivered by calling OrderDao.deliver with its id, and reports the outcome as
 * an AsyncTaskResult. deliverOrder, called from doInBackground, makes that single call. Database,
 * dirty-data and on-hand quantity failures each get their own status plus the exception message.
 * Network failures get a status derived from the exception, and anything else becomes a generic
 * error.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see OrderDao
 */
public final class DeliverOrderAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    /**
     * Id of the order to deliver, set by the constructor and not checked here.
     */
    private String orderId;
    
    public DeliverOrderAsyncTask(Context context, String orderId) {
        super(context);
        this.orderId = orderId;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deliverOrder(params);
    }
    
    protected AsyncTaskResult deliverOrder(Void ... params) {
        OrderDao orderDao = getDao(OrderDao.class);
        AsyncTaskResult result;
        
        try {
            // Any exception thrown by deliver skips the success result and lands in the first
            // matching catch clause.
            orderDao.deliver(orderId);
            result = AsyncTaskResult.success();
            
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when deleting order.", e);
            result = AsyncTaskResult.errorDb();
            result.setMessage(e.getMessage());
            
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when deleting order.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
            
        } catch (UpdateDirtyDataException e) {
            LogUtils.e("Encountered a update dirty error when deleting order.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
            
        } catch (OnhandNumException e) {
            LogUtils.e("Encountered a onhand num error when updating move.", e);
            result = AsyncTaskResult.errorOnhandNum();
            // An on-hand quantity failure keeps its message, like the db and dirty-data cases
            // above.
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting fee.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
