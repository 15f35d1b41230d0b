/*
 * Saves a hand-over of accounts on a background thread. The constructor sets the person, end date,
 * flag, item maps and account ids once, and doInBackground passes them all to
 * HandOverAccountsDao.save in a single call. The outcome comes back as an AsyncTaskResult instead
 * of an exception: success when save returns, otherwise a result chosen by the type of exception
 * caught, which is logged first.
 */
package ue.core.biz.asynctask;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

import ue.core.biz.dao.HandOverAccountsDao;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.UpdateDirtyDataException;

/**
 * 保存交接账款.
 */
public final class SaveHandOverAccountsAsyncTask extends BaseAsyncTask<AsyncTaskResult> {

    private String handOverPerson;
    private Long endDate;
    private Boolean handOverFlag;
    /**
     * Each map is one hand-over item keyed by string; the list is passed to the DAO as given,
     * without copying or checking.
     */
    private List<Map<String, String>> handOverItems;
    private String[] accountIds;

    public SaveHandOverAccountsAsyncTask(Context context,
                                         String handOverPerson, Long endDate, Boolean handOverFlag,
                                         List<Map<String, String>> handOverItems, String[] accountIds) {
        super(context);
        this.handOverPerson = handOverPerson;
        this.endDate = endDate;
        this.handOverFlag = handOverFlag;
        this.handOverItems = handOverItems;
        this.accountIds = accountIds;
    }

    @Override
    protected AsyncTaskResult doInBackground(Void... params) {
        AsyncTaskResult result;
        // 初始化DAO
        HandOverAccountsDao dao = getDao(HandOverAccountsDao.class);

        try {
            // 保存交接账款单
            dao.save(handOverPerson, endDate, handOverFlag, handOverItems, accountIds);
            result = AsyncTaskResult.success();
        } catch (DbException e) {
            // 本地数据库错误
            LogUtils.e("Encountered a db error when save handOverAccounts.", e);
            result = AsyncTaskResult.errorDb();
        } catch (HttpException e) {
            // 网络错误
            LogUtils.e("Encountered a network error when save handOverAccounts.", e);
            // The status comes from the base class's getErrorStatus for this exception; no message
            // is attached here.
            result = new AsyncTaskResult(getErrorStatus(e));
        } catch (UpdateDirtyDataException e) {
            // 更新脏数据错误
            LogUtils.e("Encountered a update dirty error when save handOverAccounts.", e);
            result = AsyncTaskResult.errorUpdateDirtyData();
            // The exception text is copied onto the result so the caller can show why the update
            // was rejected; the database branch above carries no message.
            result.setMessage(e.getMessage());
        } catch (AlreadyExistsException e) {
            // 已存在错误
            LogUtils.e("Encountered an already exists error when saving handOverAccounts.", e);
            result = AsyncTaskResult.errorAlreadyExists();
            result.setMessage(e.getMessage());
        } catch (Exception e) {
            // 其他错误
            LogUtils.e("Encountered an unknown error when save handOverAccounts.", e);
            // Catch-all for anything not matched above, including runtime exceptions from the DAO,
            // so doInBackground always returns a result rather than throwing.
            result = AsyncTaskResult.error();
        }
        return result;
    }
}
