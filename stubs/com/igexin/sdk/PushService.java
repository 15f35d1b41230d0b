// Stand-in for the push SDK (com.igexin.sdk, not served by any registry):
// the push connection service; with no push server it only exists so the app's subclass can be
// declared and started.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
