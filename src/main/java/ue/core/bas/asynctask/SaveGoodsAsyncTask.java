/*
 * Saves one goods item together with its images in the background and reports the outcome as an
 * AsyncTaskResult. The constructor stores the goods and the image list, doInBackground forwards to
 * saveGoods, and that method gets a GoodsDao from the base class and calls save once with both.
 * Failures are logged and mapped to database, network, already-exists or generic error statuses.
 */
package ue.core.bas.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.bas.dao.GoodsDao;
import ue.core.bas.entity.Goods;
import ue.core.bas.entity.Image;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

public final class SaveGoodsAsyncTask extends BaseAsyncTask {

    private Goods                           goods;
    /**
     * Images saved alongside the goods; given to the DAO as supplied.
     */
    private List<Image>                     images;

    @Override
    protected Object doInBackground(Object... args) {
        return saveGoods((Void[]) args);
    }

    public SaveGoodsAsyncTask(Context context, Goods goods, List<Image> images) {
        super(context);
        this.goods = goods;
        this.images = images;
    }

    protected AsyncTaskResult saveGoods(Void... args) {
        GoodsDao dao = getDao(GoodsDao.class);
        AsyncTaskResult result;
        try {
            // The goods and their images go through one DAO call, so this task has no step between
            // saving the item and saving its images.
            dao.save(goods, images);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when saving goods.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when saving goods.", e);
            // The status comes from the base class's getErrorStatus, so it varies with the network
            // exception.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered a network error when saving goods.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // A duplicate keeps the exception message on the result so the caller can show it.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when saving goods.", e);
            // Any exception not caught above gives a plain error with no message.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
