/*
 * Runs one background synchronization: it first reloads the signed-in enterprise user, then calls
 * CoreSynchronizer in a mode chosen by which constructor filled which fields. The modes are a time
 * range or single id, a full sync batched by table weight, a price-range sync for one enterprise's
 * goods price table, or a plain sync of the given tables. synchronize tests these in a fixed
 * order, so the first matching branch wins even if other fields are also set. Failures never
 * escape. They become an AsyncTaskResult, split by the exception's cause into an unauthenticated
 * error, a network error, or a generic error carrying the message.
 */
package ue.core.sync;

import android.content.Context;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.bas.dao.EnterpriseUserDao;
import ue.core.bas.vo.EnterpriseUserVo;
import ue.core.common.asynctask.BaseAsyncTask;
import ue.core.common.asynctask.result.AsyncTaskResult;
import ue.core.common.util.LogUtils;
import ue.core.common.util.PrincipalUtils;

/**
 * 同步任务。
 */
public final class SyncAsyncTask extends BaseAsyncTask {

    /**
     * With fullSync true, tables stays null because the full branch reads tables by weight
     * instead. With false, the run falls to the plain branch over the frequently changing tables.
     */
    public SyncAsyncTask(Context context, boolean fullSync) {
        super(context);

        this.fullSync = fullSync;

        if (!fullSync)
            this.tables = TableFieldConfiguration.FREQUENT_TABLES;
    }

    public SyncAsyncTask(Context context, Map<String, String[]> imageFields, String... tables) {
        super(context);

        this.imageFields = imageFields;
        this.tables = tables;
    }

    /**
     * Both bounds are set here, which is what sends synchronize into the range branch, over the
     * history data tables.
     */
    public SyncAsyncTask(Context context, long rangeStart, long rangeEnd) {
        super(context);

        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.tables = TableFieldConfiguration.HISTORY_DATA_TABLES;
    }

    /**
     * A non-blank id takes the same first branch as a range, with null range bounds passed along.
     */
    public SyncAsyncTask(Context context, String id, String... tables) {
        super(context);

        this.id = id;
        this.tables = tables;
    }

    /**
     * The price branch is taken only when this enterprise id equals the one literal checked in
     * synchronize and tables is exactly the single goods price table. Otherwise the plain branch
     * runs and priceStart and priceEnd go unused.
     */
    public SyncAsyncTask(Context context, String enterpriseId, Long priceStart, Long priceEnd, String... tables) {
        super(context);

        this.enterpriseId = enterpriseId;
        this.priceStart = priceStart;
        this.priceEnd = priceEnd;
        this.tables = tables;
    }

    private boolean fullSync = false;

    private Long rangeStart;
    private Long rangeEnd;
    private String id;
    private String[] tables;
    private Map<String, String[]> imageFields;

    private String enterpriseId;
    private Long priceStart;
    private Long priceEnd;

    @Override
    protected Object doInBackground(Object[] params) {
        // The params array is cast and handed on; synchronize never reads it.
        return synchronize((Void[]) params);
    }

    protected AsyncTaskResult synchronize(Void... params) {
        AsyncTaskResult r;
        try {
            EnterpriseUserDao dao = getDao(EnterpriseUserDao.class);
            // The principal is reloaded from the database by its stored id and refreshed before
            // any table is pulled.
            EnterpriseUserVo o = dao.find(PrincipalUtils.getId(context));
            PrincipalUtils.refresh(context, o);

            // This is checked first, so a range or id beats fullSync and the price case. Because
            // && binds tighter than ||, either both bounds or a non-blank id is enough.
            if (rangeStart != null && rangeEnd != null || StringUtils.isNotBlank(id)) {
                CoreSynchronizer.sync(context, true, rangeStart, rangeEnd, id, true, imageFields, tables);
            } else if (fullSync) {
                // 高权重表逐个同步
                String[] highTables = TableFieldConfiguration.getTables(TableFieldConfiguration.DataWeight.high);
                // Each high-weight table gets its own call. An exception from one call leaves the
                // loop and jumps to the catch, so the remaining tables are not synced.
                for (String ht : highTables) {
                    CoreSynchronizer.sync(context, true, null, null, null, false, imageFields, ht);
                }
                // 中权重表两个一批同步
                String[] mediumTables = TableFieldConfiguration.getTables(TableFieldConfiguration.DataWeight.medium);
                int length = mediumTables.length;
                // Medium tables are paired by index. With five tables, the calls cover indexes 0
                // and 1, then 2 and 3, then 4 alone in the else branch.
                for (int i = 0; i < length; i += 2) {
                    String mt1 = mediumTables[i];
                    int i2 = i + 1;
                    if (i2 < length) {
                        String mt2 = mediumTables[i2];
                        CoreSynchronizer.sync(context, true, null, null, null, false, imageFields, mt1, mt2);
                    } else {
                        // 剩下最后一个单独同步
                        CoreSynchronizer.sync(context, true, null, null, null, false, imageFields, mt1);
                    }
                }
                // 低权重表一次同步
                CoreSynchronizer.sync(context, true, null, null, null, false, imageFields, TableFieldConfiguration.getTables(TableFieldConfiguration.DataWeight.low));
            } else if (StringUtils.isNotEmpty(enterpriseId) && enterpriseId.equals("2c9255e964de23860164fef34410040a") && this.tables.length == 1 && this.tables[0].equals("bas_goods_price")) {
                // This is reached only for that enterprise with exactly bas_goods_price, and it
                // passes the price bounds instead of a date range.
                CoreSynchronizer.syncPrice(context, priceStart, priceEnd, true, null, null, null, true, imageFields, tables);
            } else {
                CoreSynchronizer.sync(context, true, null, null, null, true, imageFields, tables);
            }
            r = AsyncTaskResult.success();
        } catch (Exception e) {
            // Classification looks only at the direct cause. A null cause, or a cause that is
            // neither the Apache nor the xUtils HttpException, counts as an unknown error.
            Throwable t = e.getCause();
            if (t == null || (!(t instanceof HttpException) && !(t instanceof com.lidroid.xutils.exception.HttpException))) {
                LogUtils.e("Encountered an unknown error when synchronizing.", e);
                r = AsyncTaskResult.error();
                r.setMessage(e.getMessage());
            } else {
                // An HTTP cause whose message is exactly "Unauthorized" is reported as an
                // unauthenticated API error; any other HTTP cause counts as a network failure.
                if (StringUtils.isNotBlank(t.getMessage()) && t.getMessage().equals("Unauthorized")) {
                    LogUtils.e("Unauthorized!!!.", e);
                    r = AsyncTaskResult.errorUnauthenticatedApi();
                } else {
                    LogUtils.e("Encountered a network error when synchronizing.", e);
                    r = AsyncTaskResult.errorNetwork();
                }
            }
        }
        return r;
    }

}
