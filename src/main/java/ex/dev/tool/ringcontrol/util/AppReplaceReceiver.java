/*
 * When this app's own package is replaced, cancels the pending auto-disconnection alarm and then
 * starts RingService with the boolean extra "boot" set to true.
 */
package ex.dev.tool.ringcontrol.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ex.dev.tool.ringcontrol.service.RingService;

/**
 * ringcontrol app update receiver
 */
public class AppReplaceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Log.d("AppReplaceReceiver", "onReceive" + " " + Intent.ACTION_MY_PACKAGE_REPLACED);
            // Runs before the service start, so the new process begins with no auto-disconnection
            // alarm pending.
            cancelDisconnectTimeoutPendingIntent(context);
            Intent i = new Intent(context, RingService.class);
            i.putExtra("boot", true);
            context.startService(i);
        }
    }

    private void cancelDisconnectTimeoutPendingIntent(Context context) {
        Log.d("AppReplaceReceiver", "cancelDisconnectTimeoutPendingIntent");
        Intent intent = new Intent(context, AutoDisconnectionAlarmReceiver.class);
        // The receiver class and request code 1 match the PendingIntent that
        // AutoDisconnectionAlarmHelper schedules, which is what lets cancel find that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}
