/*
 * Deletes an order, either a regular one through OrderDao or a temporary one through
 * TemporaryOrderDao, and reports the outcome as an AsyncTaskResult. The temporary flag picks the
 * DAO: the regular path passes the whole OrderVo, the temporary path only its id. Besides the
 * database, network and dirty-data cases, an on-hand quantity failure gets its own status. Db,
 * dirty-data and on-hand failures all carry the exception message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderDao;
import ue.core.biz.dao.TemporaryOrderDao;
import ue.core.biz.vo.OrderVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.OnhandNumException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * @see OrderDao
 */
public final class DeleteOrderAsyncTask extends BaseAsyncTask<AsyncTaskResult> {
    
    private OrderVo orderVo;
    /**
     * The false initializer is replaced by whatever the constructor receives. If that is null,
     * unboxing it in deleteOrder throws NullPointerException, which the final catch turns into a
     * generic error.
     */
    private Boolean temporary = false;
    
    public DeleteOrderAsyncTask(Context context, OrderVo orderVo, Boolean temporary) {
        super(context);
        this.orderVo = orderVo;
        this.temporary = temporary;
    }
    
    @Override
    protected AsyncTaskResult doInBackground(Void ... params) {
        return deleteOrder(params);
    }
    
    protected AsyncTaskResult deleteOrder(Void ... params) {
        OrderDao orderDao = getDao(OrderDao.class);
        // Both DAOs are fetched before the branch, though only one is used per run.
        TemporaryOrderDao temporaryOrderDao = getDao(TemporaryOrderDao.class);
        AsyncTaskResult result;
        
        try {
            if (!temporary) {
                orderDao.delete(orderVo);
            } else {
                // A null orderVo fails here with NullPointerException and is reported as a generic
                // error; on the regular path it is passed to OrderDao as is.
                temporaryOrderDao.delete(orderVo.getId());
            }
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
            LogUtils.e("Encountered a onhand num error when deleting order.", e);
            result = AsyncTaskResult.errorOnhandNum();
            result.setMessage(e.getMessage());
            
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when deleting order.", e);
            result = AsyncTaskResult.error();
        }
        
        return result;
    }
}
