/*
 * Saves a placing (代采) order with two lists of goods details in one OrderPlacingDao.save call on a
 * background thread. Both lists come from the constructor and are passed in the same order; the
 * DAO decides what separates the regular list from the extra one. The outcome becomes an
 * AsyncTaskResult: success on return, otherwise a code chosen by exception type and logged first.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.OrderPlacingDao;
import ue.core.biz.entity.OrderPlacing;
import ue.core.biz.entity.OrderPlacingGoodsDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 保存代采单.
 */
public final class SaveOrderPlacingAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private OrderPlacing orderPlacing;
    private List<? extends OrderPlacingGoodsDtl> placingGoodsDtls;
    /**
     * A second detail list, passed to the DAO right after placingGoodsDtls; OrderPlacingDao
     * defines its meaning.
     */
    private List<? extends OrderPlacingGoodsDtl> placingGoodsDtlsExtra;

    public SaveOrderPlacingAsyncTask(Context context, OrderPlacing orderPlacing,
                                     List<? extends OrderPlacingGoodsDtl> placingGoodsDtls,
                                     List<? extends OrderPlacingGoodsDtl> placingGoodsDtlsExtra) {
        super(context);
        this.orderPlacing = orderPlacing;
        this.placingGoodsDtls = placingGoodsDtls;
        this.placingGoodsDtlsExtra = placingGoodsDtlsExtra;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;
        // 初始化DAO
        OrderPlacingDao dao = getDao(OrderPlacingDao.class);

        try {
            // 保存代采单
            dao.save(orderPlacing, placingGoodsDtls, placingGoodsDtlsExtra);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving purchase.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving purchase.", e);
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (AlreadyExistsException e) {
            // 已存在错误
            LogUtils.e("Encountered an already exists error when saving purchase.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            // The already-exists text is copied to the result so it can be shown; database and
            // network errors carry no message.
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving purchase.", e);
            // This is the last catch, so the task returns an error result for any other exception,
            // runtime ones included.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
