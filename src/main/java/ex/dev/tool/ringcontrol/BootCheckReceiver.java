/*
 * Starts RingService with a boolean "boot" extra set to true whenever this receiver gets a
 * broadcast. It calls startForegroundService on Android 8.0 (API 26) and later, and plain
 * startService on older releases.
 */
package ex.dev.tool.ringcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ex.dev.tool.ringcontrol.service.RingService;
import ex.dev.tool.ringcontrol.util.DebugUtil;

public class BootCheckReceiver extends BroadcastReceiver {
    private final String TAG = "BootCheckReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugUtil.Log(TAG, "BootCheckReceiver start");
        startRingService(context);
    }

    private void startRingService(Context context) {
        Intent ringService = new Intent(context, RingService.class);
        ringService.putExtra("boot", true);
        // From API 26 the platform expects a service started this way to call startForeground soon
        // after it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(ringService);
        } else {
            context.startService(ringService);
        }
    }
}
