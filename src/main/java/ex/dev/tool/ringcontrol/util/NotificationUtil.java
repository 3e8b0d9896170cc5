/*
 * Posts and removes high-priority notifications on one high-importance channel, which is created
 * on every post. Plain messages get a new ID from a shared counter each time, and caller-chosen
 * IDs replace earlier posts with the same ID. A progress bar keeps one fixed ID, and the
 * disconnect-timeout alert is ongoing. Every post except that alert schedules its own removal ten
 * seconds later on a Handler; for progress, only the final step does.
 */
package ex.dev.tool.ringcontrol.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import ex.dev.tool.ringcontrol.R;

public class NotificationUtil {

    private Context mContext;
    private NotificationManager mNotificationManager;
    private final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * A static counter shared by all instances. Each post without an ID takes the next value
     * starting at 10, so these posts do not replace each other. It starts at 10 again before it
     * reaches NOTI_PROGRESS_ID (HandHeldNotiUtil's status uses 512).
     */
    private static int NOTI_ID = 10;
    /**
     * Every progress update reuses this ID, so each update replaces the bar instead of stacking.
     */
    private static int NOTI_PROGRESS_ID = 256;

    /**
     * In milliseconds, as postDelayed takes them.
     */
    private static int NOTI_DISMISS_TIMEOUT = 10*1000; // 10 sec.

    /**
     * Caller-chosen IDs below the counter's start of 10, so they never clash with its IDs; the
     * disconnect-timeout alert uses 2.
     */
    public static int NOTI_ID_CONNECTED = 0;
    public static int NOTI_ID_DISCONNECTED = 1;
    public static int NOTI_ID_DISCONNECTED_TIMEOUT = 2;

    /**
     * Created during construction, so it binds to that thread's Looper; construction fails on a
     * thread without one, and every timed removal runs on that thread.
     */
    private Handler mNotiHandler = new Handler();

    public NotificationUtil(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void sendNotification(String title, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_find_alarm)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ringChannel", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        if (mNotificationManager != null) {
            // Captured before the increment below, so the timer removes this post and not the next
            // one.
            final int notiID = NOTI_ID;

            mNotiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteNotification(notiID);
                }
            }, NOTI_DISMISS_TIMEOUT);

            // Post-increment: notify uses the current value and the counter then moves on. Posting
            // 255 leaves 256, which the next line turns back into 10.
            mNotificationManager.notify(NOTI_ID++, builder.build());
            if (NOTI_ID == NOTI_PROGRESS_ID) NOTI_ID = 10;
        }
    }

    public void sendNotification(int notificationId, String title, String message) {

        int icon;
        // Single | on booleans evaluates both sides but gives the same result as ||: IDs 0 and 1
        // get the barcode icon, and all others get the alarm icon.
        if(notificationId == NOTI_ID_DISCONNECTED | notificationId == NOTI_ID_CONNECTED) {
            icon = R.drawable.ic_barcode_scan;
        } else {
            icon = R.drawable.ic_find_alarm;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSmallIcon(icon)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ringChannel", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        if (mNotificationManager != null) {
            final int notiID = notificationId;

            // The timer goes by ID only: post ID 0 at 0 s and again at 8 s, and the first post's
            // timer removes the second post at 10 s.
            mNotiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deleteNotification(notiID);
                }
            }, NOTI_DISMISS_TIMEOUT);

            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Progress is measured against 8, so a value of 4 fills half the bar. Removal is scheduled
     * only when progress is exactly 8, and a bar stopped earlier stays until it is cancelled.
     */
    public void sendNotificationProgress(String title, String message, int progress) {

        // Maximum marker count on the progress bar
        int markerCount = 8;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_find_alarm)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setProgress(markerCount, progress, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ringChannel", NotificationManager.IMPORTANCE_HIGH);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        if (mNotificationManager != null) {

            final int notiID = NOTI_PROGRESS_ID;
            if(progress == markerCount) {
                mNotiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteNotification(notiID);
                    }
                }, NOTI_DISMISS_TIMEOUT);
            }
            mNotificationManager.notify(NOTI_PROGRESS_ID, builder.build());
        }
    }

    /**
     * Posted as ongoing under the fixed ID 2 with no timed removal, so it stays until
     * removeDisconnectionNotification or deleteAllNotification clears it; a sendNotification call
     * with ID 2 would replace it.
     */
    public void sendDisconnectionNotification (String title) {

        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        String description = "Disconnected due to Bluetooth Disconnection Timeout";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_find_alarm)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setOngoing(true);

        builder.build().flags |= Notification.FLAG_NO_CLEAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "ringChannel", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(NOTI_ID_DISCONNECTED_TIMEOUT, builder.build());
    }

    public void removeDisconnectionNotification() {
        deleteNotification(NOTI_ID_DISCONNECTED_TIMEOUT);
    }

    /**
     * cancelAll clears every notification this app has posted, including HandHeldNotiUtil's
     * status; timers already scheduled still fire later.
     */
    public void deleteAllNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * Target of every timed removal; cancelling an ID that is no longer shown has no effect.
     */
    public void deleteNotification(int notificationId) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(notificationId);
        }
    }
}
