/*
 * Deletes one goods item by id through GoodsDao and returns an AsyncTaskResult with the outcome.
 * The id is set in the constructor; doInBackground forwards to deleteGoods, which makes one DAO
 * call and maps database, network, dirty-data, referenced-data and sync failures to statuses,
 * copying the exception message for the last three.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 删除商品
 */
public final class DeleteGoodsAsyncTask extends BaseAsyncTask
{

    private String goodsId;

    @Override
    protected Object doInBackground(Object[] params)
    {
        // deleteGoods does not read the params; goodsId is its only input.
        return this.deleteGoods((Void[])params);
    }

    /**
     * 删除商品构造函数
     */
    public DeleteGoodsAsyncTask(Context context, String goodsId)
    {
        super(context);
        this.goodsId = goodsId;
    }

    /**
     * 删除商品
     */
    protected AsyncTaskResult deleteGoods(Void... params)
    {
        GoodsDao dao = this.getDao(GoodsDao.class);
        AsyncTaskResult asyncTaskResult;
        try
        {
            // Reaching the next line means the delete returned normally, which is the only path to
            // success.
            dao.delete(goodsId);
            asyncTaskResult = AsyncTaskResult.success();
        }
        catch(DbException e)
        {
            LogUtils.e("Encountered a db error when deleting goods.", e);
            asyncTaskResult = AsyncTaskResult.errorDb();
        }
        catch(HttpException e)
        {
            LogUtils.e("Encountered a network error when deleting goods.", e);
            // Network failures take whatever status getErrorStatus derives, not a fixed constant.
            asyncTaskResult = new AsyncTaskResult(getErrorStatus(e));
        }
        catch(UpdateDirtyDataException e)
        {
            LogUtils.e("Encountered a update dirty error when deleting goods.", e);
            asyncTaskResult = AsyncTaskResult.errorUpdateDirtyData();
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(DeleteReferencedDataException e)
        {
            LogUtils.e("Encountered a delete referenced error when deleting goods.", e);
            asyncTaskResult = AsyncTaskResult.errorDeleteReferencedData();
            // Gets the referenced-data status and keeps the exception message.
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(SyncException e)
        {
            // Sync failures share the generic error status with the catch-all below and differ
            // only in carrying the message.
            LogUtils.e("Encountered an unknown error when deleting goods.", e);
            asyncTaskResult = AsyncTaskResult.error();
            asyncTaskResult.setMessage(e.getMessage());
        }
        catch(Exception e)
        {
            LogUtils.e("Encountered an unknown error when deleting goods.", e);
            asyncTaskResult = AsyncTaskResult.error();
        }
        return asyncTaskResult;
    }
}
