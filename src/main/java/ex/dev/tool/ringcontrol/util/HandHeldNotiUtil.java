/*
 * Posts or clears one ongoing status notification that shows the connected ring's serial number.
 * When run, it checks the RingManager state, reads the serial number with up to two attempts and
 * posts through sendHandHeldNotification. The post goes on its own low-importance channel, and a
 * tap opens RingControlActivity. Posting and hiding both use one fixed ID.
 */
package ex.dev.tool.ringcontrol.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;

public class HandHeldNotiUtil implements RingInterface, Runnable {

    private Context mContext;

    /**
     * Its own low-importance channel: NotificationUtil's alerts post to "10001", created at high
     * importance, which a channel created first at low importance would keep from them.
     */
    private final String NOTIFICATION_CHANNEL_ID = "10002";
    /**
     * The same fixed ID is used for posting and hiding, so each status post replaces the last. It
     * is kept apart from NotificationUtil's IDs 0 to 2, 10 to 255 and 256.
     */
    private static final int NOTI_HANDHELD_ID = 512;

    public HandHeldNotiUtil(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        RingManager ringManager = RingManager.getInstance(mContext);
        // 3: connected state
        if (ringManager.getState() != 3)
            return;

        String serialNumber = null;
        // At most two reads; if both come back null or empty, the message still posts, starting
        // with "null" or with nothing before " Connected.".
        for (int i = 0; i < 2; i++) {
            serialNumber = ringManager.getSysDeviceSerialNumber();
            if (serialNumber != null && !serialNumber.isEmpty()) {
                break;
            }
        }
        String strTitle = "RingControl Status";

        String strMessage = serialNumber + " Connected.";

        sendHandHeldNotification(strTitle, strMessage);
    }

    public void sendHandHeldNotification(String title, String message) {
        Intent notiIntent = new Intent(mContext, RingControlActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notiIntent, 0);
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Ongoing keeps the notification from being swiped away; auto-cancel lets a tap clear it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_find_alarm)
                .setContentIntent(contentIntent)
                .setOngoing(true);
        builder.build().flags |= Notification.FLAG_NO_CLEAR;
        // On Android 8 and later the channel must exist before notify, so it is created on each
        // post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ringStatusChannel", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(NOTI_HANDHELD_ID, builder.build());
    }

    /**
     * Works from any instance, since it cancels by the fixed ID.
     */
    public void hideHandHeldNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTI_HANDHELD_ID);
    }
}
