/*
 * Syncs a list of tables off the main thread as an IntentService. The static sync helper packs the
 * table names into the "SyncTables" extra and starts the service, and onHandleIntent reads them
 * back and calls CoreSynchronizer. Requests are handled one after another on the service's worker
 * thread.
 */
package ue.core.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.util.LogUtils;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 同步服务。
 */
public final class SyncService extends IntentService {

    private static boolean running;

    public SyncService() {
        super(SyncService.class.getName());
    }

    public SyncService(String name) {
        super(name);
    }

    public static void sync(Context context, String... tables) {
        // The intent is built from the application context rather than the caller's context.
        context = context.getApplicationContext();

        Intent i = new Intent(context, SyncService.class);
        i.putExtra("SyncTables", tables);
        context.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String[] tables = intent.getStringArrayExtra("SyncTables");

        // A missing or empty table list does nothing. Runtime failures are logged, not rethrown,
        // so one failed request does not stop later ones.
        if (ArrayUtils.isNotEmpty(tables)) {
            try {
                CoreSynchronizer.sync(this, false, null, null, null, true, null, tables);
            } catch (RuntimeException e) {
                LogUtils.wtf("Failed to synchronize.", e);
            }
        }
    }

}
