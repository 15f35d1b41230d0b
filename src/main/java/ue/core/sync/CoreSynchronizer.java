/*
 * Drives two-way data sync between the device's SQLite database and the server, table by table,
 * through per-table BaseSynchronizer objects held in a static registry keyed by table name. A sync
 * gathers each table's local max version and, if asked, its unpushed rows, sends them in one
 * AppSync request, then marks the pushed rows with the versions the server returns and applies the
 * pulled rows inside a single database transaction. The public sync entry point picks a path: a
 * per-table history pull when a version range or ordering is given, page-by-page pushes for the
 * two image tables, and one batched request for all other tables. HTTP status codes from the
 * server become typed exceptions, and startAlarm schedules SyncService to run one later sync for
 * given tables.
 */
package ue.core.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpException;

import ue.core.common.constant.CommonAttributes;
import ue.core.common.constant.Urls;
import ue.core.common.db.SQLiteOpenHelper;
import ue.core.common.util.HashMapUtils;
import ue.core.common.util.HttpUtils;
import ue.core.common.util.JSONUtils;
import ue.core.common.util.LogUtils;
import ue.core.common.util.NetworkUtils;
import ue.core.common.util.PrincipalUtils;
import ue.core.common.vo.Message;
import ue.core.exception.AlreadyExistsException;
import ue.core.exception.DbException;
import ue.core.exception.DeleteReferencedDataException;
import ue.core.exception.SyncException;
import ue.core.exception.UpdateDirtyDataException;
import ue.core.sync.synchronizer.BaseSynchronizer;
import ue.core.sync.synchronizer.BillCodeSynchronizer;
import ue.core.sync.synchronizer.CustomerBrandPriceSynchronizer;
import ue.core.sync.synchronizer.CustomerCategorySynchronizer;
import ue.core.sync.synchronizer.CustomerSynchronizer;
import ue.core.sync.synchronizer.EnterpriseUserCustomerRelationSynchronizer;
import ue.core.sync.synchronizer.EnterpriseUserSettingSynchronizer;
import ue.core.sync.synchronizer.GiftTypeSynchronizer;
import ue.core.sync.synchronizer.GoodsBrandSynchronizer;
import ue.core.sync.synchronizer.GoodsCategorySynchronizer;
import ue.core.sync.synchronizer.GoodsHistoryPriceSynchronizer;
import ue.core.sync.synchronizer.GoodsNegotiatedPriceSynchronizer;
import ue.core.sync.synchronizer.GoodsPriceCategorySynchronizer;
import ue.core.sync.synchronizer.GoodsPriceSynchronizer;
import ue.core.sync.synchronizer.GoodsStockAvailablePeriodSynchronizer;
import ue.core.sync.synchronizer.GoodsStockSynchronizer;
import ue.core.sync.synchronizer.GoodsSynchronizer;
import ue.core.sync.synchronizer.HomeGoodsSynchronizer;
import ue.core.sync.synchronizer.ImageSynchronizer;
import ue.core.sync.synchronizer.InspectionImageCategorySynchronizer;
import ue.core.sync.synchronizer.InspectionImageDtlSynchronizer;
import ue.core.sync.synchronizer.InspectionImageSynchronizer;
import ue.core.sync.synchronizer.MapLocationSynchronizer;
import ue.core.sync.synchronizer.MoveDtlSynchronizer;
import ue.core.sync.synchronizer.MoveSynchronizer;
import ue.core.sync.synchronizer.OrderDtlSynchronizer;
import ue.core.sync.synchronizer.OrderPlacingOrderSynchronizer;
import ue.core.sync.synchronizer.OrderReceiptSynchronizer;
import ue.core.sync.synchronizer.OrderStockDtlSynchronizer;
import ue.core.sync.synchronizer.OrderSynchronizer;
import ue.core.sync.synchronizer.PackagePromotionCustomerDtlSynchronizer;
import ue.core.sync.synchronizer.PackagePromotionGoodsDtlSynchronizer;
import ue.core.sync.synchronizer.PackagePromotionSynchronizer;
import ue.core.sync.synchronizer.PlacingOrderDtlRelationSynchronizer;
import ue.core.sync.synchronizer.ReceiptSynchronizer;
import ue.core.sync.synchronizer.ReturnReasonSynchronizer;
import ue.core.sync.synchronizer.RoleAppPermissionSynchronizer;
import ue.core.sync.synchronizer.SettingSynchronizer;
import ue.core.sync.synchronizer.SettlementSynchronizer;
import ue.core.sync.synchronizer.TimePromotionCustomerDtlSynchronizer;
import ue.core.sync.synchronizer.TimePromotionGoodsDtlSynchronizer;
import ue.core.sync.synchronizer.TimePromotionSynchronizer;
import ue.core.sync.synchronizer.UnitSynchronizer;
import ue.core.sync.synchronizer.WarehouseSynchronizer;
import ue.core.sync.vo.AppPull;
import ue.core.sync.vo.AppPushResult;
import ue.core.sync.vo.AppSync;
import ue.core.sync.vo.AppSyncResult;
import ue.core.sync.vo.SyncRecord;
import ue.core.sync.vo.SyncTable;
import ue.core.sync.vo.parser.ParserConfig;

/**
 * All members are static and the only shared state is the synchronizers registry, so every caller
 * in the process works with the same synchronizer instances.
 */
public final class CoreSynchronizer {

    private static final String TAG = "CoreSynchronizer";
    private static boolean initialized;
    /**
     * Filled only by the static block below and read by getSynchronizer; each value is one shared
     * instance, reused by every sync for that table name.
     */
    private static final Map<String, BaseSynchronizer> synchronizers = new HashMap<String, BaseSynchronizer>();

    static {
        // Registration order does not set sync order: the map is a HashMap, and the order in which
        // tables are synced comes from the caller's tables array or from the server's result maps.
        // A second synchronizer reporting the same table name would replace the first.
        CoreSynchronizer.register(new PlacingOrderDtlRelationSynchronizer());
        CoreSynchronizer.register(new SettingSynchronizer());
        CoreSynchronizer.register(new CustomerSynchronizer());
        CoreSynchronizer.register(new CustomerCategorySynchronizer());
        CoreSynchronizer.register(new GoodsSynchronizer());
        CoreSynchronizer.register(new GoodsCategorySynchronizer());
        CoreSynchronizer.register(new GoodsBrandSynchronizer());
        CoreSynchronizer.register(new GoodsPriceSynchronizer());
        CoreSynchronizer.register(new GoodsPriceCategorySynchronizer());
        CoreSynchronizer.register(new WarehouseSynchronizer());
        CoreSynchronizer.register(new GoodsHistoryPriceSynchronizer());
        CoreSynchronizer.register(new GoodsNegotiatedPriceSynchronizer());
        CoreSynchronizer.register(new ImageSynchronizer());
        CoreSynchronizer.register(new OrderSynchronizer());
        CoreSynchronizer.register(new OrderDtlSynchronizer());
        CoreSynchronizer.register(new OrderStockDtlSynchronizer());
        CoreSynchronizer.register(new ReceiptSynchronizer());
        CoreSynchronizer.register(new GoodsStockSynchronizer());
        CoreSynchronizer.register(new TimePromotionSynchronizer());
        CoreSynchronizer.register(new TimePromotionGoodsDtlSynchronizer());
        CoreSynchronizer.register(new TimePromotionCustomerDtlSynchronizer());
        CoreSynchronizer.register(new EnterpriseUserSettingSynchronizer());
        CoreSynchronizer.register(new OrderReceiptSynchronizer());
        CoreSynchronizer.register(new UnitSynchronizer());
        CoreSynchronizer.register(new InspectionImageCategorySynchronizer());
        CoreSynchronizer.register(new InspectionImageSynchronizer());
        CoreSynchronizer.register(new InspectionImageDtlSynchronizer());
        CoreSynchronizer.register(new PackagePromotionSynchronizer());
        CoreSynchronizer.register(new PackagePromotionGoodsDtlSynchronizer());
        CoreSynchronizer.register(new PackagePromotionCustomerDtlSynchronizer());
        CoreSynchronizer.register(new SettlementSynchronizer());
        CoreSynchronizer.register(new EnterpriseUserCustomerRelationSynchronizer());
        CoreSynchronizer.register(new MapLocationSynchronizer());
        CoreSynchronizer.register(new ReturnReasonSynchronizer());
        CoreSynchronizer.register(new MoveSynchronizer());
        CoreSynchronizer.register(new MoveDtlSynchronizer());
        CoreSynchronizer.register(new GoodsStockAvailablePeriodSynchronizer());
        CoreSynchronizer.register(new RoleAppPermissionSynchronizer());
        CoreSynchronizer.register(new BillCodeSynchronizer());
        CoreSynchronizer.register(new GiftTypeSynchronizer());
        CoreSynchronizer.register(new OrderPlacingOrderSynchronizer());
        CoreSynchronizer.register(new CustomerBrandPriceSynchronizer());
        CoreSynchronizer.register(new HomeGoodsSynchronizer());
    }

    //分段同步
    public static void sync(Context context, boolean throwIfOffline,
                            Long fromVersion, Long toVersion, String orderBy, boolean pushLocalData,
                            Map<String, String[]> imageColumns, String... tables)
            throws SyncException {
        // ArrayUtils.isEmpty is true for both a null and a zero-length array, so in either case
        // nothing runs, not even the network check.
        if (ArrayUtils.isEmpty(tables)) {
            return;
        }

        // Read before the network check because the table filter below compares it with one fixed
        // enterprise ID.
        String enterpriseId = PrincipalUtils.getEnterpriseId(context);
        // Offline is either an error or a quiet no-op. The thrown SyncException wraps a fresh
        // HttpException so callers see the same cause type as a failed request.
        if (!NetworkUtils.isAvailable(context)) {
            if (throwIfOffline) {
                throw new SyncException(new HttpException());
            } else {
                return;
            }
        }

        // With maxSyncCount at 0 the loop body runs once and the retry branch below is never
        // taken; setting maxSyncCount to n allows n extra attempts after the first failure.
        int syncCount = 0;
        int maxSyncCount = 0;
        while (syncCount <= maxSyncCount) {
            try {
                // History mode is chosen when both versions are given or orderBy is not blank. For
                // example fromVersion 5 with toVersion null and orderBy null falls through to the
                // normal incremental path.
                if ((fromVersion != null && toVersion != null) || StringUtils.isNotBlank(orderBy)) {
                    for (String table : tables) {
                        // Each table gets its own pull-only request carrying the caller's range
                        // and ordering; nothing local is pushed in this mode.
                        AppPull appPull = new AppPull(table, fromVersion, toVersion, orderBy);
                        syncHistoryData(context, appPull);
                    }
                } else {
                    List<String> tableList = new ArrayList<>();
                    for (int i = 0; i < tables.length; i++) {
                        String table = tables[i];
                        // The two image tables are synced one at a time in pages, each page its
                        // own request and transaction, and they are kept out of the batched
                        // request built below.
                        if (table.equals("bas_image") || table.equals("bas_inspection_image_dtl")) {
                            // image tables are synchronized page by page
                            syncTableInPages(context, imageColumns, table);
                        } else if (!(table.equals("bas_goods_price") && StringUtils.isNotEmpty(enterpriseId) && enterpriseId.equals("2c9255e964de23860164fef34410040a"))) {
                            // Reached for every other table except bas_goods_price when the
                            // signed-in enterprise ID equals the fixed ID in the condition above;
                            // for that enterprise syncPrice is the method that syncs
                            // bas_goods_price.
                            tableList.add(table);
                        }
                    }
                    // All remaining tables share one request and one transaction, so a failure in
                    // any of them leaves the whole batch unapplied. When only image tables were
                    // given the list is empty and no batch request is sent.
                    if (CollectionUtils.isNotEmpty(tableList)) {
                        syncTablesWithPush(context, pushLocalData, imageColumns,
                                tableList.toArray(new String[tableList.size()]));
                    }
                }
                // Leaves the loop after one successful pass; the loop only repeats through the
                // continue in the catch block.
                break;
            } catch (Exception e) {
                // Retry path: logs and runs the whole pass again, including history pulls or pages
                // that had already finished.
                if (syncCount < maxSyncCount) {
                    LogUtils.e(TAG, "Encountered a synchronization error. But synchronization count is " + syncCount
                            + ", it will be retrying...");
                    syncCount++;
                    continue;
                }
                // Once retries are used up, a network failure that is not an authentication
                // failure ends the sync quietly when throwIfOffline is false. Authentication
                // failures are always thrown.
                if (e instanceof HttpException) {
                    HttpException he = (HttpException) e;
                    if (!HttpUtils.isUnauthenticatedHttpException(he) && !throwIfOffline) {
                        break;
                    }
                }
                // An existing SyncException is rethrown unchanged so its message and cause are
                // kept; any other exception is wrapped so callers only deal with SyncException.
                if (e instanceof SyncException) {
                    throw (SyncException) e;
                } else {
                    throw new SyncException(e);
                }
            }
        }
    }

    /*
       对指定企业单独同步单品价格表（只请求一张表时）。
        */
    public static void syncPrice(Context context, Long fromVersion, Long toVersion, boolean throwIfOffline,
                                 Long fromVersionA, Long toVersionA, String orderByA, boolean pushLocalData,
                                 Map<String, String[]> imageColumns, String... tables)
            throws SyncException {
        // Same guard as in sync: a null or empty tables array returns before the network check.
        if (ArrayUtils.isEmpty(tables)) {
            return;
        }

        String enterpriseId = PrincipalUtils.getEnterpriseId(context);
        if (!NetworkUtils.isAvailable(context)) {
            if (throwIfOffline) {
                throw new SyncException(new HttpException());
            } else {
                return;
            }
        }
        // Acts only for the one enterprise ID that sync leaves out for bas_goods_price; for any
        // other enterprise this method does nothing.
        if (StringUtils.isNotEmpty(enterpriseId) && enterpriseId.equals("2c9255e964de23860164fef34410040a")) {
            // Only a single-table call is served. A call with two tables, even if one is
            // bas_goods_price, returns without syncing.
            if (tables.length == 1) {
                try {
                    List<String> tableList = new ArrayList<>();
                    for (int i = 0; i < tables.length; i++) {
                        String table = tables[i];
                        // The filter keeps bas_goods_price only, so a single-table call for any
                        // other table builds an empty list and sends no request.
                        if (table.equals("bas_goods_price")) {
                            tableList.add(table);
                        }
                    }
                    if (CollectionUtils.isNotEmpty(tableList)) {
                        // Uses the explicit fromVersion/toVersion pair given as this method's
                        // first version arguments, rather than reading the local max version.
                        syncTablesByVersion(context, fromVersion, toVersion, pushLocalData, imageColumns, tableList.toArray(new String[tableList.size()]));
                    }
                } catch (Exception e) {
                    // Same outcome rules as sync, without retries: a non-authentication network
                    // failure is swallowed when throwIfOffline is false, and everything else
                    // surfaces as a SyncException.
                    if (e instanceof HttpException) {
                        HttpException he = (HttpException) e;
                        if (!HttpUtils.isUnauthenticatedHttpException(he) && !throwIfOffline) {
                            return;
                        }
                    }
                    if (e instanceof SyncException) {
                        throw (SyncException) e;
                    } else {
                        throw new SyncException(e);
                    }
                }
            }
        }
    }

    /**
     * Works like syncTablesWithPush, except the pull range for each table comes from the caller's
     * fromVersion and toVersion when toVersion is set, and from the table's local max version only
     * when toVersion is null.
     */
    private static void syncTablesByVersion(Context context, Long fromVersion, Long toVersion, boolean pushLocalData,
                                            Map<String, String[]> imageColumns, String... tables)
            throws SyncException, HttpException {
        String enterpriseId = PrincipalUtils.getEnterpriseId(context);

        if (LogUtils.IS_ENABLED) {
            LogUtils.i(TAG, "Starting synchronizing. Enterprise ID is " + enterpriseId + ". Tables are "
                    + StringUtils.join(tables, ", ") + ".");
            LogUtils.i(TAG, "Starting querying local data.");
        }

        // The pull list, the push table and the table-to-record-ID map are filled in one pass over
        // the tables. The ID map is what later ties each pushed table to the rows that must be
        // marked pushed.
        List<AppPull> appPullList = new ArrayList<>(tables.length);
        SyncTable appPushTable = new SyncTable(tables.length);
        Map<String, String> tableRecordIdsMapping =
                new HashMap<>(HashMapUtils.bestInitialCapacity(tables.length));
        {
            BaseSynchronizer synchronizer;
            BaseSynchronizer.Unpushed unpushed;
            // Starts as the caller's upper bound and is the value tested against INITIAL_VERSION
            // below, so a caller-supplied toVersion equal to the initial version also flags the
            // table as initial.
            Long maxVersion = toVersion;
            Set<String> initialTableNames = null;

            for (int i = 0; i < tables.length; i++) {
                String table = tables[i];
                synchronizer = getSynchronizer(context, table);
                if (synchronizer == null) {
                    continue;
                }

                try {
                    // Three cases: both bounds give a range pull; only toVersion builds the same
                    // single-version pull as the incremental path; with toVersion null the local
                    // max version is read and used.
                    if (fromVersion != null && maxVersion != null) {
                        AppPull appPull = new AppPull(table, fromVersion, maxVersion);
                        appPullList.add(appPull);
                    } else if (fromVersion == null && maxVersion != null) {
                        AppPull appPull = new AppPull(table, maxVersion);
                        appPullList.add(appPull);
                    } else {
                        // 初次 或者 增量时没有传递Version参数
                        maxVersion = synchronizer.findMaxVersion();
                        AppPull appPull = new AppPull(table, maxVersion);
                        appPullList.add(appPull);
                    }

                    // Tables whose starting version equals the initial version are collected so
                    // applyPulledTables can treat the pulled rows as a first fill. The set is only
                    // allocated once a table qualifies, so it stays null when none do.
                    if (CommonAttributes.INITIAL_VERSION.equals(maxVersion)) {
                        if (initialTableNames == null) {
                            initialTableNames = new HashSet<>();
                        }
                        initialTableNames.add(table);
                    }

                    if (LogUtils.IS_ENABLED) {
                        LogUtils.d(TAG, "Max version of " + table + " is " + maxVersion + ".");
                    }

                    // When pushLocalData is false nothing is put in the push table or the ID map,
                    // so the request is pull-only and the push-result loop later finds no record
                    // IDs.
                    if (pushLocalData) {
                        unpushed = synchronizer.findUnpushedRecords();
                        if (unpushed != null) {
                            appPushTable.put(table, unpushed.getRecords());
                            tableRecordIdsMapping.put(table, unpushed.getRecordIds());
                            if (LogUtils.IS_ENABLED) {
                                LogUtils.d(TAG, "Unpushed data in " + table + " are " + unpushed.getRecordIds() + ".");
                            }
                        } else {
                            if (LogUtils.IS_ENABLED) {
                                LogUtils.d(TAG, "No unpushed data in " + table + ".");
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // Failures while reading local data are reported before any request is sent,
                    // so nothing has been pushed yet at that point.
                    throw new SyncException("Encountered an error when querying local data.", e);
                }
            }

            if (LogUtils.IS_ENABLED) {
                LogUtils.i(TAG, "Starting pushing local data into server.");
            }
            // One request carries both the pushes and the pulls. The HTTP call finishes before the
            // transaction opens, so no database transaction is held across the network call.
            AppSync appSync = new AppSync(appPushTable, appPullList);
            AppSyncResult result = sync(context, appSync, imageColumns);
            if (LogUtils.IS_ENABLED) {
                LogUtils.i(TAG, "Starting updating local data by server response.");
            }

            // Marking pushed rows and applying pulled rows share one transaction. Because
            // setTransactionSuccessful is called only after both steps finish, a failure in either
            // leaves the transaction unmarked, and SQLiteDatabase rolls back an unmarked
            // transaction when it is ended.
            SQLiteDatabase db = null;
            try {
                db = SQLiteOpenHelper.getDb();
                db.beginTransaction();

                if (LogUtils.IS_ENABLED) {
                    LogUtils.i(TAG, "Starting updating local pushed data.");
                }
                // The push result maps each table to the version the server assigned to that
                // table's pushed rows. Tables the server reports but that have no registered
                // synchronizer are skipped.
                AppPushResult appPushResult = result.getAppPushResult();
                if (MapUtils.isNotEmpty(appPushResult)) {
                    for (Map.Entry<String, Long> entry : appPushResult.entrySet()) {
                        String table = entry.getKey();
                        Long version = entry.getValue();
                        synchronizer = getSynchronizer(context, table);
                        if (synchronizer == null) {
                            continue;
                        }

                        // The IDs recorded when the push was built. A table the server lists but
                        // that pushed nothing here gets null.
                        String recordIds = tableRecordIdsMapping.get(table);
                        if (LogUtils.IS_ENABLED) {
                            LogUtils.d(TAG, "Starting updating " + table + ". New version is " + version + ". IDs are " + recordIds + ".");
                        }
                        synchronizer.updatePushedRecords(recordIds, version, db);
                        if (LogUtils.IS_ENABLED) {
                            LogUtils.d(TAG, "Finished updating " + table + ".");
                        }
                    }
                }

                if (LogUtils.IS_ENABLED) {
                    LogUtils.i(TAG, "Starting updating local data by pulled data.");
                }
                //更新本地数据
                applyPulledTables(context, db, result.getAppPullResult(), initialTableNames);

                // Reached only after the pushed-row updates and the pulled-row apply have both
                // completed without an exception.
                db.setTransactionSuccessful();
            } catch (RuntimeException e) {
                // Only runtime exceptions are wrapped here; the finally block ends the transaction
                // on every path.
                throw new SyncException("Encountered an error when updating local data.", e);
            } finally {
                SQLiteOpenHelper.endTransaction(db);
            }
        }

        if (LogUtils.IS_ENABLED) {
            LogUtils.i(TAG, "Finished synchronization successfully.");
        }
    }

    /**
     * Standard incremental sync for a batch of tables: each table pulls from its own local max
     * version and may push its unpushed rows, all in one request and one transaction.
     */
    private static void syncTablesWithPush(Context context, boolean pushLocalData,
                                           Map<String, String[]> imageColumns, String... tables)
            throws SyncException, HttpException {
        String enterpriseId = PrincipalUtils.getEnterpriseId(context);

        if (LogUtils.IS_ENABLED) {
            LogUtils.i(TAG, "Starting synchronizing. Enterprise ID is " + enterpriseId + ". Tables are "
                    + StringUtils.join(tables, ", ") + ".");
            LogUtils.i(TAG, "Starting querying local data.");
        }

        List<AppPull> appPullList = new ArrayList<>(tables.length);
        SyncTable appPushTable = new SyncTable(tables.length);
        Map<String, String> tableRecordIdsMapping =
                new HashMap<>(HashMapUtils.bestInitialCapacity(tables.length));
        {
            BaseSynchronizer synchronizer;
            BaseSynchronizer.Unpushed unpushed;
            Set<String> initialTableNames = null;

            for (int i = 0; i < tables.length; i++) {
                String table = tables[i];

                synchronizer = getSynchronizer(context, table);
                if (synchronizer == null) {
                    continue;
                }

                try {
                    // Read per table, so each table in the batch pulls only what is newer than its
                    // own local data.
                    Long maxVersion = synchronizer.findMaxVersion();
                    AppPull appPull = new AppPull(table, maxVersion);
                    appPullList.add(appPull);

                    if (CommonAttributes.INITIAL_VERSION.equals(maxVersion)) {
                        if (initialTableNames == null) {
                            initialTableNames = new HashSet<>();
                        }
                        initialTableNames.add(table);
                    }

                    if (LogUtils.IS_ENABLED) {
                        LogUtils.d(TAG, "Max version of " + table + " is " + maxVersion + ".");
                    }

                    if (pushLocalData) {
                        unpushed = synchronizer.findUnpushedRecords();
                        if (unpushed != null) {
                            appPushTable.put(table, unpushed.getRecords());
                            tableRecordIdsMapping.put(table, unpushed.getRecordIds());
                            if (LogUtils.IS_ENABLED) {
                                LogUtils.d(TAG, "Unpushed data in " + table + " are " + unpushed.getRecordIds() + ".");
                            }
                        } else {
                            if (LogUtils.IS_ENABLED) {
                                LogUtils.d(TAG, "No unpushed data in " + table + ".");
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    throw new SyncException("Encountered an error when querying local data.", e);
                }
            }

            if (LogUtils.IS_ENABLED) {
                LogUtils.i(TAG, "Starting pushing local data into server.");
            }
            AppSync appSync = new AppSync(appPushTable, appPullList);
            // A server status other than success is turned into an exception inside sync before
            // any local change, so a rejected push leaves local rows unpushed.
            AppSyncResult result = sync(context, appSync, imageColumns);
            if (LogUtils.IS_ENABLED) {
                LogUtils.i(TAG, "Starting updating local data by server response.");
            }

            SQLiteDatabase db = null;
            try {
                // Same commit rule as syncTablesByVersion: the transaction is marked successful
                // only after both the push-result updates and the pulled data have been applied.
                db = SQLiteOpenHelper.getDb();
                db.beginTransaction();

                if (LogUtils.IS_ENABLED) {
                    LogUtils.i(TAG, "Starting updating local pushed data.");
                }
                AppPushResult appPushResult = result.getAppPushResult();
                // Tables are marked pushed only when the server lists them in the push result,
                // using the IDs captured for that table above.
                if (MapUtils.isNotEmpty(appPushResult)) {
                    for (Map.Entry<String, Long> entry : appPushResult.entrySet()) {
                        String table = entry.getKey();
                        Long version = entry.getValue();
                        synchronizer = getSynchronizer(context, table);
                        if (synchronizer == null) {
                            continue;
                        }

                        String recordIds = tableRecordIdsMapping.get(table);
                        if (LogUtils.IS_ENABLED) {
                            LogUtils.d(TAG, "Starting updating " + table + ". New version is " + version + ". IDs are " + recordIds + ".");
                        }
                        synchronizer.updatePushedRecords(recordIds, version, db);
                        if (LogUtils.IS_ENABLED) {
                            LogUtils.d(TAG, "Finished updating " + table + ".");
                        }
                    }
                }

                if (LogUtils.IS_ENABLED) {
                    LogUtils.i(TAG, "Starting updating local data by pulled data.");
                }
                // The initial-table set decides which tables may be bulk-filled; applyPulledTables
                // also checks that the table is actually empty before treating it that way.
                applyPulledTables(context, db, result.getAppPullResult(), initialTableNames);

                db.setTransactionSuccessful();
            } catch (RuntimeException e) {
                throw new SyncException("Encountered an error when updating local data.", e);
            } finally {
                SQLiteOpenHelper.endTransaction(db);
            }
        }

        if (LogUtils.IS_ENABLED) {
            LogUtils.i(TAG, "Finished synchronization successfully.");
        }
    }

    /**
     * Pushes one table's unpushed rows in slices of pageSize. Each slice is its own request and
     * transaction, so a failure on a later pass leaves the earlier passes committed.
     */
    private static void syncTableInPages(Context context, Map<String, String[]> imageColumns, String tableName)
            throws SyncException, HttpException {
        // At most 10 unpushed rows, and the image files they reference, go in a single request.
        final int pageSize = 10;
        String enterpriseId = PrincipalUtils.getEnterpriseId(context);

        if (LogUtils.IS_ENABLED) {
            LogUtils.i(TAG, "Starting synchronizing. Enterprise ID is " + enterpriseId + ". Tables are "
                    + StringUtils.join(tableName, ", ") + ".");
            LogUtils.i(TAG, "Starting querying local data.");
        }
        BaseSynchronizer synchronizer =
                getSynchronizer(context, tableName);

        if (synchronizer == null) {
            return;
        }
        BaseSynchronizer.Unpushed unpushedRecords;
        int pageCount;
        try {
            unpushedRecords = synchronizer.findUnpushedRecords();
            if (unpushedRecords != null && CollectionUtils.isNotEmpty(unpushedRecords.getRecords())) {
                // Integer division plus one: 25 rows give 25 / 10 + 1 = 3 passes and 30 rows give
                // 4. A pass whose page query finds nothing still sends its pull request.
                pageCount = unpushedRecords.getRecords().size() / pageSize + 1;
            } else {
                // With no unpushed rows there is still one pass, so the table is pulled.
                pageCount = 1;
            }
        } catch (RuntimeException e) {
            throw new SyncException("Encountered an error when querying local data.", e);
        }
        // The pass count is fixed before the loop, so rows added while the loop runs can only go
        // out in passes that are already counted.
        for (int page = 0; page < pageCount; page++) {
            List<AppPull> appPullList = new ArrayList<>(1);
            SyncTable appPushTable = new SyncTable(1);
            Map<String, String> tableRecordIdsMapping =
                    new HashMap<>(HashMapUtils.bestInitialCapacity(1));
            BaseSynchronizer.Unpushed unpushed;
            Set<String> initialTableNames = null;
            //根据本地最大版本增量拉取数据
            try {
                // Re-read on every pass, so each pass pulls from the version the previous pass
                // stored.
                Long maxVersion = synchronizer.findMaxVersion();
                AppPull appPull = new AppPull(tableName, maxVersion);
                appPullList.add(appPull);

                if (CommonAttributes.INITIAL_VERSION.equals(maxVersion)) {
                    if (initialTableNames == null) {
                        initialTableNames = new HashSet<>();
                    }
                    initialTableNames.add(tableName);
                }

                if (LogUtils.IS_ENABLED) {
                    LogUtils.d(TAG, "Max version of " + tableName + " is " + maxVersion + ".");
                }

                // Asks for up to pageSize unpushed rows on each pass. Moving on to new rows
                // depends on the previous pass having marked its rows pushed through
                // updatePushedRecords.
                unpushed = synchronizer.findUnpushedRecordsByPage(pageSize);
                if (unpushed != null) {
                    appPushTable.put(tableName, unpushed.getRecords());
                    tableRecordIdsMapping.put(tableName, unpushed.getRecordIds());
                    if (LogUtils.IS_ENABLED) {
                        LogUtils.d(TAG, "Unpushed data in " + tableName + " are " + unpushed.getRecordIds() + ".");
                    }
                } else {
                    if (LogUtils.IS_ENABLED) {
                        LogUtils.d(TAG, "No unpushed data in " + tableName + ".");
                    }
                }
            } catch (RuntimeException e) {
                throw new SyncException("Encountered an error when querying local data.", e);
            }

            if (LogUtils.IS_ENABLED) {
                LogUtils.i(TAG, "Starting pushing local data into server.");
            }
            AppSync appSync = new AppSync(appPushTable, appPullList);
            // The imageColumns map passed in decides which columns of the page's rows are sent as
            // image files with this request.
            AppSyncResult result = sync(context, appSync, imageColumns);
            if (LogUtils.IS_ENABLED) {
                LogUtils.i(TAG, "Starting updating local data by server response.");
            }

            SQLiteDatabase db = null;
            try {
                db = SQLiteOpenHelper.getDb();
                db.beginTransaction();

                if (LogUtils.IS_ENABLED) {
                    LogUtils.i(TAG, "Starting updating local pushed data.");
                }
                AppPushResult appPushResult = result.getAppPushResult();
                if (MapUtils.isNotEmpty(appPushResult)) {
                    for (Map.Entry<String, Long> entry : appPushResult.entrySet()) {
                        String table = entry.getKey();
                        Long version = entry.getValue();
                        // A separate local variable, so the loop does not overwrite the
                        // synchronizer that later passes reuse.
                        BaseSynchronizer pushedSynchronizer = getSynchronizer(context, table);
                        if (pushedSynchronizer == null) {
                            continue;
                        }

                        String recordIds = tableRecordIdsMapping.get(table);
                        if (LogUtils.IS_ENABLED) {
                            LogUtils.d(TAG, "Starting updating " + table + ". New version is " + version + ". IDs are " + recordIds + ".");
                        }
                        pushedSynchronizer.updatePushedRecords(recordIds, version, db);
                        if (LogUtils.IS_ENABLED) {
                            LogUtils.d(TAG, "Finished updating " + table + ".");
                        }
                    }
                }

                if (LogUtils.IS_ENABLED) {
                    LogUtils.i(TAG, "Starting updating local data by pulled data.");
                }
                // Runs in the same transaction as the pushed-row updates, so a page's push marks
                // and its pulled rows are committed together.
                applyPulledTables(context, db, result.getAppPullResult(), initialTableNames);

                db.setTransactionSuccessful();
            } catch (RuntimeException e) {
                throw new SyncException("Encountered an error when updating local data.", e);
            } finally {
                SQLiteOpenHelper.endTransaction(db);
            }

            if (LogUtils.IS_ENABLED) {
                LogUtils.i(TAG, "Finished synchronization successfully.");
            }
        }
    }

    /**
     * Pull-only sync for one table using the caller's range or ordering. It is used for the
     * history mode of sync.
     */
    private static void syncHistoryData(Context context, AppPull appPull)
            throws SyncException, HttpException {
        String enterpriseId = PrincipalUtils.getEnterpriseId(context);

        if (LogUtils.IS_ENABLED) {
            LogUtils.i(TAG, "Starting synchronizing history data. Enterprise ID is " + enterpriseId + ". Table is "
                    + appPull.getTable() + ".");
        }
        // A null push table means the request carries no local rows; attachImageFiles also returns
        // at once for it.
        AppSync appSync = new AppSync(null, Arrays.asList(appPull));
        AppSyncResult result = sync(context, appSync, null);
        if (LogUtils.IS_ENABLED) {
            LogUtils.i(TAG, "Starting updating local data by server response.");
        }

        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getDb();
            db.beginTransaction();

            if (LogUtils.IS_ENABLED) {
                LogUtils.i(TAG, "Starting updating local data by pulled data.");
            }
            // Passing null for the initial-table set means no table in a history pull is ever
            // treated as a first fill.
            applyPulledTables(context, db, result.getAppPullResult(), null);

            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new SyncException("Encountered an error when updating local data.", e);
        } finally {
            SQLiteOpenHelper.endTransaction(db);
        }

        if (LogUtils.IS_ENABLED) {
            LogUtils.i(TAG, "Finished synchronization successfully.");
        }
    }

    /**
     * Serializes the request, attaches any image files referenced by the pushed rows, and posts
     * everything to the sync endpoint, returning the parsed result.
     */
    public static AppSyncResult sync(Context context, AppSync appSync, Map<String, String[]> imageColumns)
            throws SyncException, HttpException, UpdateDirtyDataException {
        RequestParams params = new RequestParams();

        String json = JSONUtils.toJSONString(appSync);
        // A null JSON string from the converter becomes a SyncException, so nothing is sent for an
        // AppSync that could not be serialized.
        if (json != null) {
            if (LogUtils.IS_ENABLED) {
                LogUtils.d(TAG, "Converted data json is " + json + ".");
            }
            // The whole sync payload travels as one form field, alongside the file parts added
            // next.
            params.addBodyParameter("jsonData", json);
            attachImageFiles(params, appSync.getAppPushTable(), imageColumns);

            return sync(context, HttpRequest.HttpMethod.POST, Urls.SYNC_URL, "application/vnd.ykx.sync-v1+json", params);
        } else {
            throw new SyncException("Encountered an error when converting data to json.");
        }
    }

    /**
     * Adds each distinct, existing, readable file named in the configured image columns of the
     * pushed rows as a multipart part named imageFiles0, imageFiles1 and so on.
     */
    private static void attachImageFiles(RequestParams params, SyncTable table, Map<String, String[]> imageColumns) {
        // Nothing is attached when there are no pushed rows or no image columns are configured.
        if (MapUtils.isEmpty(table) || MapUtils.isEmpty(imageColumns)) {
            return;
        }

        // Each path is sent at most once. For example, two rows both naming a.jpg and one naming
        // b.jpg yield imageFiles0 for a.jpg and imageFiles1 for b.jpg.
        Set<String> filePaths = new HashSet<String>();
        // Counts only attached files, so part names stay consecutive even when paths are empty,
        // repeated, missing or unreadable.
        int index = 0;
        Set<Map.Entry<String, List<SyncRecord>>> entrySet = table.entrySet();
        for (Map.Entry<String, List<SyncRecord>> entry : entrySet) {
            for (Map.Entry<String, String[]> columnEntry : imageColumns.entrySet()) {
                String tab = entry.getKey();
                List<SyncRecord> records = entry.getValue();
                // Only the imageColumns entry whose key equals this pushed table's name applies,
                // and a table with no rows is skipped.
                if (!columnEntry.getKey().equals(tab) || CollectionUtils.isEmpty(records)) {
                    continue;
                }

                String[] columns = columnEntry.getValue();
                String filePath;
                for (SyncRecord record : records) {
                    for (String column : columns) {
                        // The column value is read as a file path string; an empty value is
                        // ignored.
                        filePath = (String) record.get(column);
                        if (StringUtils.isNotEmpty(filePath) && !filePaths.contains(filePath)) {
                            File file = new File(filePath);
                            // Files that are gone or unreadable are skipped without error, and the
                            // row's JSON still carries the path.
                            if (file.exists() && file.canRead()) {
                                params.addBodyParameter("imageFiles" + index, file);
                                filePaths.add(filePath);
                                index++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the request, then turns the server's status code into either a parsed AppSyncResult or
     * a typed exception.
     */
    public static AppSyncResult sync(Context context, HttpRequest.HttpMethod httpMethod,
                                     String url, String contentType, RequestParams params) throws SyncException, HttpException {
        if (LogUtils.IS_ENABLED) {
            LogUtils.d(TAG, "Starting http request.");
        }
        long startTime = System.currentTimeMillis();
        Message message;
        try {
            // Network failures are logged and rethrown unchanged, so callers can tell an
            // authentication failure from other HTTP errors.
            message = HttpUtils.sendSyncReturnMessageForSync(context, httpMethod, url, contentType,
                    params);
        } catch (HttpException e) {
            if (LogUtils.IS_ENABLED) {
                LogUtils.e(TAG, "Encountered an error when connecting to server.");
            }
            throw e;
        }
        long endTime = System.currentTimeMillis();
        if (LogUtils.IS_ENABLED) {
            LogUtils.d(TAG, "Http connection cost time " + (endTime - startTime) + " ms.");
        }

        AppSyncResult appSyncResult = null;
        if (message != null) {
            String content = message.getContent();
            // Status 0 is the only success. 101, 102 and 103 map to dirty-update,
            // referenced-delete and already-exists exceptions; any other status becomes a
            // SyncException carrying the server's content as its message.
            switch (message.getStatus()) {
                // Even on success the body must be non-empty and must parse, otherwise a
                // SyncException is thrown, so a non-null result is always returned.
                case 0:
                    if (StringUtils.isNotEmpty(content)) {
                        if (LogUtils.IS_ENABLED) {
                            LogUtils.d(TAG, "Responsed content from server is " + content + ".");
                        }
                        startTime = System.currentTimeMillis();
                        // Parsed with the project's ParserConfig instance and fastjson's default
                        // parser features.
                        appSyncResult = JSONUtils.parseObject(
                                content,
                                AppSyncResult.class,
                                ParserConfig.getInstance(),
                                JSON.DEFAULT_PARSER_FEATURE);
                        endTime = System.currentTimeMillis();
                        if (appSyncResult != null) {
                            if (LogUtils.IS_ENABLED) {
                                LogUtils.d(TAG, "Converted content to object, cost time "
                                        + (endTime - startTime) + " ms.");
                            }
                        } else {
                            throw new SyncException("Encountered an error when converting remote data to json.");
                        }
                    } else {
                        throw new SyncException("Synchronization result from server is not correct.");
                    }
                    break;

                case 101:
                    throw new UpdateDirtyDataException(content);

                case 102:
                    throw new DeleteReferencedDataException(null, content);

                case 103:
                    throw new AlreadyExistsException(null, content);

                default:
                    throw new SyncException(content);
            }
        } else {
            // A null message is treated the same as a malformed response.
            throw new SyncException("Synchronization result from server is not correct.");
        }
        return appSyncResult;
    }

    /**
     * Applies a pulled SyncTable in a transaction of its own, turning runtime failures into a
     * DbException. No table is treated as a first fill.
     */
    public static void updateLocalDbBySyncTable(Context context, SyncTable appPullTable) throws DbException {
        SQLiteDatabase db = null;
        try {
            db = SQLiteOpenHelper.getDb();
            db.beginTransaction();

            updateLocalDbBySyncTable(context, db, appPullTable);

            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException("Encountered an error when updating local data.", e);
        } finally {
            SQLiteOpenHelper.endTransaction(db);
        }
    }

    /**
     * Uses the caller's database and leaves it to the caller to open and commit the transaction.
     */
    public static void updateLocalDbBySyncTable(Context context, SQLiteDatabase db, SyncTable appPullTable) throws DbException {
        applyPulledTables(context, db, appPullTable, null);
    }

    //用拉取到的数据更新本地数据库
    private static void applyPulledTables(Context context, SQLiteDatabase db,
                                          SyncTable appPullTable, Set<String> initialTableNames) {
        // A null or empty table map does nothing.
        if (MapUtils.isNotEmpty(appPullTable)) {
            for (Map.Entry<String, List<SyncRecord>> entry : appPullTable.entrySet()) {
                String table = entry.getKey();
                List<SyncRecord> records = entry.getValue();
                // Only tables listed in the initial-table set may be applied as a first fill; a
                // null set means none are.
                boolean isInitial = initialTableNames != null && initialTableNames.contains(table);

                // Pulled tables with no registered synchronizer are skipped, so unknown table
                // names from the server are ignored.
                BaseSynchronizer synchronizer = getSynchronizer(context, table);
                if (synchronizer == null) {
                    continue;
                }
                if (LogUtils.IS_ENABLED) {
                    LogUtils.d(TAG, "Starting updating " + table + ".");
                }
                // Rows made on this device keep the initial version: only an empty table is a first fill.
                synchronizer.saveOrUpdateByPulledRecords(records, isInitial && synchronizer.isEmpty(db), db);

                if (LogUtils.IS_ENABLED) {
                    LogUtils.d(TAG, "Finished updating " + table + ". Pulled record size is " + records.size() + ".");
                }
            }
        }
    }

    /**
     * Keys each synchronizer by its own getTable() value, which is the name used in requests,
     * responses and caller table lists.
     */
    private static void register(BaseSynchronizer synchronizer) {
        synchronizers.put(synchronizer.getTable(), synchronizer);
    }

    /**
     * Returns null for an unregistered table name, and every caller here skips such tables.
     */
    public static BaseSynchronizer getSynchronizer(Context context, String fromTable) {
        BaseSynchronizer synchronizer = synchronizers.get(fromTable);
        if (synchronizer != null) {
            // Sets the context on the shared registered instance, so it keeps whichever context
            // the most recent caller passed in.
            synchronizer.setContext(context);
        }
        return synchronizer;
    }

    /**
     * Schedules SyncService to run once for the given tables, either now or 20 seconds from now.
     */
    public static void startAlarm(Context context, String enterpriseId, boolean delayed, String... tables) {
        long currentTime = SystemClock.elapsedRealtime();
        long startTime;
        if (delayed) {
            // 20 * 1000 ms is 20 seconds on the elapsed-realtime clock, which keeps counting
            // during deep sleep and is not changed by wall-clock adjustments.
            startTime = currentTime + 20 * 1000;
        } else {
            startTime = currentTime;
        }

        // ELAPSED_REALTIME_WAKEUP wakes the device when the alarm fires. Because buildSyncIntent
        // always yields the same PendingIntent, setting a new alarm replaces one still pending,
        // and the last call's tables win.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm will run only once after the specified time.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                startTime, buildSyncIntent(context, enterpriseId, tables));
    }

    /**
     * Wraps a SyncService intent carrying the enterprise ID and table names in a PendingIntent for
     * AlarmManager.
     */
    private static PendingIntent buildSyncIntent(Context context, String enterpriseId, String... tables) {
        Intent intent = new Intent(context, SyncService.class);
        // The extra keys EnterpriseId and SyncTables are what the receiving service has to read to
        // learn what to sync.
        intent.putExtra("EnterpriseId", enterpriseId);
        intent.putExtra("SyncTables", tables);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for SyncService and
        // replaces its extras on each call, so only the latest enterprise ID and tables are
        // delivered.
        PendingIntent operation =
                PendingIntent.getService(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        return operation;
    }
}
