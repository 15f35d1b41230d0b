/*
 * Saves an edited goods record and its images through GoodsDao and reports the outcome as an
 * AsyncTaskResult. runUpdate makes one DAO call. On a dirty-data conflict it also calls
 * SyncService.sync with bas_goods before building the result. Other failures map straight to a
 * status, and some of them carry the exception text.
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
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.SyncService;

/**
 * 更新商品异步任务.
 * 
 */
public final class UpdateGoodsAsyncTask extends BaseAsyncTask {

    /** 商品 */
    private Goods goods;
    /** 商品相关的图片 */
    private List<Image> images;

    /**
     * The goods record and the image list are kept as given and passed together to a single update
     * call.
     */
    public UpdateGoodsAsyncTask(Context context, Goods goods, List<Image> images) {
        super(context);
        this.goods = goods;
        this.images = images;
    }

    protected AsyncTaskResult runUpdate(Void... params) {
        GoodsDao goodsDao = getDao(GoodsDao.class);

        AsyncTaskResult result;

        try {
            goodsDao.update(goods, images);

            result = AsyncTaskResult.success();
        } catch (DbException e) {
            LogUtils.e("Encountered a db error when updating goods.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            LogUtils.e("Encountered a network error when updating goods.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            // The sync call runs inside this catch block. Anything it throws is not handled by the
            // sibling catches below and leaves runUpdate.
            SyncService.sync(context, "bas_goods");

            LogUtils.e("Encountered a update dirty error when updating goods.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            result.setMessage(e.getMessage());
        } catch (AlreadyExistsException e) {
            LogUtils.e("Encountered a already exists error when updating goods.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            result.setMessage(e.getMessage());
        } catch (SyncException e) {
            LogUtils.e("Encountered an unknown error when updating goods.", e);
            // A SyncException from the update maps to the generic error status but, unlike the
            // final branch, keeps the exception text.
            result = AsyncTaskResult.error();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            LogUtils.e("Encountered an unknown error when updating goods.", e);
            result = AsyncTaskResult.error();
        }

        return result;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        return runUpdate(params);
    }
}
