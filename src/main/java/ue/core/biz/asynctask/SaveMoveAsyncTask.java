/*
 * Saves a transfer (Move) header with its detail lines in one MoveDao.save call on a background
 * thread. The constructor stores the header and detail list, which are handed to the DAO
 * unchanged. Every exception is caught and logged. Already-exists and other errors become matching
 * AsyncTaskResult codes, and the already-exists text is kept as the message.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpException;

import ue.core.biz.dao.MoveDao;
import ue.core.biz.entity.Move;
import ue.core.biz.entity.MoveDtl;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;

/**
 * 保存移库单.
 */
public final class SaveMoveAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private Move move;
    /**
     * Detail rows saved together with move in the same DAO call.
     */
    private List<MoveDtl> moveDtls;

    public SaveMoveAsyncTask(Context context, Move move, List<MoveDtl> moveDtls) {
        super(context);
        this.move = move;
        this.moveDtls = moveDtls;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;

        // 初始化DAO
        MoveDao dao = getDao(MoveDao.class);

        try {
            // 保存移库单
            dao.save(move, moveDtls);
            result = AsyncTaskResult.success();
        } catch (AlreadyExistsException e) {
            // 已存在错误
            LogUtils.e("Encountered an already exists error when saving move.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            result.setMessage(e.getMessage());
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when saving move.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when saving move.", e);
            // The status comes from getErrorStatus; no message is attached.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when saving move.", e);
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
