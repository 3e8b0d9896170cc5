/*
 * Forwards the alarm broadcast to the listener held by AutoDisconnectionAlarmHelper; if no
 * listener has been set in the current process, the alarm is only logged.
 */
package ex.dev.tool.ringcontrol.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AutoDisconnectionAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Ring Receiver", "AutoDisconnectionAlarmReceiver onReceive");

        AutoDisconnectionAlarmHelper.OnAutoDisconnectionAlarmListener onAutoDisconnectionAlarmListener =
                AutoDisconnectionAlarmHelper.getInstance(context).getOnAutoDisconnectionAlarmListener();
        if(onAutoDisconnectionAlarmListener != null)
            onAutoDisconnectionAlarmListener.onDisconnectionAlarm();
    }
}
