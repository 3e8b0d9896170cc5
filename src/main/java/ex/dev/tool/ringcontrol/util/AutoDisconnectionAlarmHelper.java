/*
 * Schedules and cancels a one-shot exact wakeup alarm that broadcasts to
 * AutoDisconnectionAlarmReceiver a given number of hours from now. A lazily created shared
 * instance keeps the alarm's PendingIntent, and the receiver reaches the listener through
 * getInstance. The listener field is static, so a listener set through any instance is the one the
 * receiver calls. Each new timeout cancels the previous one first, so at most one alarm is
 * pending.
 */
package ex.dev.tool.ringcontrol.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * bluetooth auto disconnection time out util
 */

public class AutoDisconnectionAlarmHelper {
    private static final String TAG = "AutoDisconnectionHelper";
    /**
     * Built from the Context of the first getInstance call; later calls ignore their Context.
     */
    private static AutoDisconnectionAlarmHelper mAutoDisconnectionAlarmHelper;
    private final Context mContext;
    private final AlarmManager mAlarmManager;

    /**
     * AppReplaceReceiver cancels with this same value, so the two must stay equal.
     */
    private int REQUEST_TIMEOUT_CODE = 1;

    private PendingIntent mPendingIntent;

    public static OnAutoDisconnectionAlarmListener onAutoDisconnectionAlarmListener;

    public AutoDisconnectionAlarmHelper(Context context){
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static AutoDisconnectionAlarmHelper getInstance(Context context){
        if(mAutoDisconnectionAlarmHelper == null){
            mAutoDisconnectionAlarmHelper = new AutoDisconnectionAlarmHelper(context);
        }
        return mAutoDisconnectionAlarmHelper;
    }

    public void setAutoDisconnectionTimeout(int hour){
        Log.e(TAG, "setAutoDisconnectionTimeout hour : " + hour);
        removeAutoDisconnectionTimeout();

        // Zero hours means off: the previous alarm has been cancelled and no new one is set.
        if(hour == 0){
            return;
        }

        Intent intent = new Intent(mContext, AutoDisconnectionAlarmReceiver.class);
        mPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_TIMEOUT_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // Adds whole hours to the current time and rolls into the next day as needed: at 23:00, a
        // value of 2 gives 01:00 the following day.
        calendar.add(Calendar.HOUR, hour);
        long triggerTime = calendar.getTimeInMillis();
        Log.e(TAG, "setAutoDisconnectionTimeout triggerTime : " + triggerTime);

        mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, mPendingIntent);
    }

    public void removeAutoDisconnectionTimeout(){
        // An alarm left by an earlier process is found again by its receiver and request code.
        if(mPendingIntent == null){
            Intent intent = new Intent(mContext, AutoDisconnectionAlarmReceiver.class);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, which leaves
            // nothing to cancel.
            mPendingIntent = PendingIntent.getBroadcast(mContext, REQUEST_TIMEOUT_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        }
        if(mPendingIntent != null){
            mAlarmManager.cancel(mPendingIntent);
            mPendingIntent = null;
        }
    }

    public interface OnAutoDisconnectionAlarmListener {
        void onDisconnectionAlarm();
    }

    public void setAutoDisconnectionAlarmListener(OnAutoDisconnectionAlarmListener listener) {
        onAutoDisconnectionAlarmListener = listener;
    }

    public OnAutoDisconnectionAlarmListener getOnAutoDisconnectionAlarmListener(){
        return onAutoDisconnectionAlarmListener;
    }
}
