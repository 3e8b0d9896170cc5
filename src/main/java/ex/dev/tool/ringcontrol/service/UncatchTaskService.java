/*
 * Stops itself as soon as the app's task is removed from recents; it allows no binding, since
 * onBind returns null.
 */
package ex.dev.tool.ringcontrol.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ex.dev.tool.ringcontrol.util.DebugUtil;

public class UncatchTaskService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        DebugUtil.Log("UncatchTaskService", "onTaskRemoved");
        stopSelf();
    }
}
