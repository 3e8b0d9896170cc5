/*
 * Robolectric tests for RingService and the pieces around it. They cover boot and package-replaced
 * broadcasts, reconnecting the stored ring, connection and warning notifications, the
 * auto-disconnection alarm, state request broadcasts, and the Dispatcher that runs RingCall work.
 * Each test builds its own RingHost and drives the fake ring through RingManager, idling so posted
 * work runs before the checks. Notifications and alarms are read from Robolectric shadows, so only
 * what was posted or scheduled is seen.
 */
package ex.dev.tool.ringcontrol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Dispatcher;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.util.AutoDisconnectionAlarmHelper;
import ex.dev.tool.ringcontrol.util.HandHeldNotiUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RingServiceTest {

    /**
     * Maps every posted notification to its main text; a notification without text shows up as the
     * string null.
     */
    private static List<String> notifications(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                .collect(Collectors.toList());
    }

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    @Test
    public void boot_startsTheService_whichSaysSoWhileTheAppIsNotInFront() {
        RingHost host = new RingHost();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        RingHost.idle(10);

        // Robolectric records the start request but does not run the service, so onStartCommand is
        // called by hand with the recorded intent.
        Intent start = shadowOf(host.app).getNextStartedService();
        assertEquals(RingService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("boot", false));
        host.service.onStartCommand(start, 0, 1);
        assertTrue(notifications(host.app).contains("Ring Service started."));
    }

    @Test
    public void appUpdate_cancelsTheDisconnectAlarm_andStartsTheService() {
        RingHost host = new RingHost();
        // A 2 hour timeout schedules exactly one alarm, and the package-replaced broadcast must
        // remove it.
        ex.dev.tool.ringcontrol.util.AutoDisconnectionAlarmHelper.getInstance(host.app).setAutoDisconnectionTimeout(2);
        assertEquals(1, alarms(host.app).getScheduledAlarms().size());

        host.app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        RingHost.idle(10);
        assertEquals(0, alarms(host.app).getScheduledAlarms().size());
        assertTrue(shadowOf(host.app).getNextStartedService().getBooleanExtra("boot", false));
    }

    @Test
    public void startWithoutBoot_reconnectsTheStoredRing() {
        RingHost host = new RingHost();
        // A stored address plus a start intent without the boot extra makes the service connect to
        // that ring.
        PreferenceUtil.getInstance(host.app).putStringPrefrence("CONNECTED_DEVICE", RingHost.RING_ADDRESS);
        host.service.onStartCommand(new Intent(host.app, RingService.class), 0, 1);
        RingHost.idle(100);

        assertEquals(3, RingApplication.getBluetoothState());
        assertEquals(RingHost.RING_ADDRESS, RingManager.getInstance(host.app).getConnectDevice().getAddress());
    }

    @Test
    public void connectAndDisconnect_postNotificationsWhileTheAppIsNotInFront() {
        RingHost host = new RingHost();
        RingManager ring = RingManager.getInstance(host.app);
        ring.connect(host.ring);
        RingHost.idle(100);
        ring.stop();
        RingHost.idle(100);

        List<String> texts = notifications(host.app);
        assertTrue(texts.contains(RingHost.RING_NAME + " is connected."));
        assertTrue(texts.contains(RingHost.RING_NAME + " is disconnected."));
        // The connect stores the ring's address under CONNECTED_DEVICE, the same key the reconnect
        // test seeds.
        assertEquals(RingHost.RING_ADDRESS, PreferenceUtil.getInstance(host.app).getStringPreference("CONNECTED_DEVICE"));
    }

    @Test
    public void ringWarnings_postTheirNotifications() {
        RingHost host = new RingHost();
        RingManager ring = RingManager.getInstance(host.app);
        ring.connect(host.ring);
        RingHost.idle(100);

        // Each row holds the two warn arguments and the string resource the notification must
        // show; for example, warn(6, 2) must post temperature_shutdown.
        int[][] warnings = {{5, 1, R.string.battery_low}, {5, 2, R.string.battery_critical}, {6, 1, R.string.temperature_low},
                {6, 2, R.string.temperature_shutdown}};
        for (int[] warning : warnings) {
            ring.warn(warning[0], warning[1]);
            RingHost.idle(10);
            assertTrue(notifications(host.app).contains(host.app.getString(warning[2])));
        }
        // warn(5, 3) is checked on its own because its text is formatted with the supported device
        // name.
        ring.warn(5, 3);
        RingHost.idle(10);
        assertTrue(notifications(host.app).contains(host.app.getString(R.string.battery_fault, RingApplication.getSupportDeviceName())));
    }

    @Test
    public void disconnectionTimeout_isReArmedByTraffic_andDisconnectsWhenItFires() throws Exception {
        RingHost host = new RingHost();
        ((RingApplication) host.app).getRingControlCfgEntity().getRingControlEntity().setDisconnection_timeout(2);
        RingManager ring = RingManager.getInstance(host.app);
        ring.connect(host.ring);
        RingHost.idle(100);

        long before = alarms(host.app).getNextScheduledAlarm().triggerAtTime;
        // The 5 ms sleep makes the re-armed trigger time strictly later than the first one on a
        // millisecond clock.
        Thread.sleep(5);
        ring.scan("4006381333931".getBytes());
        RingHost.idle(10);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(host.app).getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > before);
        assertEquals(2 * 3600_000L, alarm.triggerAtTime - System.currentTimeMillis(), 60_000L);

        // Sending the alarm's PendingIntent runs what the alarm runs; the ring must then reach
        // state 4, and the timeout notice must be posted.
        alarm.operation.send();
        RingHost.idle(100);
        assertEquals(4, ring.getState());
        assertTrue(notifications(host.app).contains("Disconnected due to Bluetooth Disconnection Timeout"));
    }

    @Test
    public void timeoutSetToZero_afterTheProcessRestarted_cancelsTheEarlierAlarm() {
        RingHost host = new RingHost();
        AutoDisconnectionAlarmHelper.getInstance(host.app).setAutoDisconnectionTimeout(2);
        // A new process starts with no helper, as TestRingApplication clears it.
        ReflectionHelpers.setStaticField(AutoDisconnectionAlarmHelper.class, "mAutoDisconnectionAlarmHelper", null);
        // The new helper holds nothing about the earlier alarm, yet setting 0 must still cancel
        // it, so cancelling cannot rest on state kept in the old instance.
        AutoDisconnectionAlarmHelper.getInstance(host.app).setAutoDisconnectionTimeout(0);
        assertNull(alarms(host.app).getNextScheduledAlarm());
    }

    @Test
    public void handheldStatusPostedFirst_leavesTheAlertsChannelAtHighImportance() {
        RingHost host = new RingHost();
        // The status notification is posted before any alert. Android keeps a channel's importance
        // once it is created, so this order checks that the alerts channel still ends at high
        // importance.
        new HandHeldNotiUtil(host.app).sendHandHeldNotification("RingControl Status", "SN0000000001 Connected.");
        RingManager ring = RingManager.getInstance(host.app);
        ring.connect(host.ring);
        RingHost.idle(100);
        ring.warn(5, 1);
        RingHost.idle(10);

        NotificationManager manager = host.app.getSystemService(NotificationManager.class);
        // The test takes the alert posted by warn(5, 1) as the notification with id 2.
        Notification alert = shadowOf(manager).getNotification(2);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(alert.getChannelId()).getImportance());
    }

    @Test
    public void noDisconnectionTimeout_setsNoAlarm() {
        RingHost host = new RingHost();
        RingManager.getInstance(host.app).connect(host.ring);
        RingHost.idle(100);
        // The config holds no disconnection timeout here, so connecting schedules nothing.
        assertNull(alarms(host.app).getNextScheduledAlarm());
    }

    @Test
    public void requestBroadcasts_areAnsweredByTheRingsState_andDisconnectStopsIt() {
        RingHost host = new RingHost();
        // Before any connect, the request is answered with the disconnect-state action; after
        // connecting, it is answered with the connect-state one.
        host.app.sendBroadcast(new Intent("action.REQUEST_PM5_STATE"));
        RingHost.idle(10);
        assertEquals("action.RESPONSE_PM5_DISCONNECT_STATE", lastBroadcast(host));

        RingManager ring = RingManager.getInstance(host.app);
        ring.connect(host.ring);
        RingHost.idle(100);
        host.app.sendBroadcast(new Intent("action.REQUEST_PM5_STATE"));
        RingHost.idle(10);
        assertEquals("action.RESPONSE_PM5_CONNECT_STATE", lastBroadcast(host));

        // The disconnect request stops the ring, leaving it in state 4, as in the timeout test.
        host.app.sendBroadcast(new Intent("action.REQUEST_PM5_DISCONNECT"));
        RingHost.idle(100);
        assertEquals(4, ring.getState());
    }

    /** A call that finishes on its own pool thread while 64 run hands its place to the waiting one. */
    @Test
    public void dispatcher_runsTheWaitingCall_whenARunningOneFinishesOnItsThread() throws Exception {
        RingHost host = new RingHost();
        Dispatcher dispatcher = new Dispatcher();
        CountDownLatch finish = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch ran = new CountDownLatch(1);
        // These 64 calls fill the running places and block on release, so the 65th call enqueued
        // after them has to wait.
        for (int i = 0; i < 64; i++) {
            boolean first = i == 0;
            dispatcher.enqueue(new RingCall(host.app, 1, null, null) {
                @Override
                public void run() {
                    try {
                        // The first call reports itself finished from its own pool thread but
                        // keeps blocking on release, so the waiting call can start only through
                        // what finished() does.
                        if (first) {
                            finish.await();
                            dispatcher.finished(this);
                        }
                        release.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            });
        }
        dispatcher.enqueue(new RingCall(host.app, 1, null, null) {
            @Override
            public void run() {
                ran.countDown();
            }
        });
        finish.countDown();
        // release is counted down in finally so the 64 blocked pool threads end even when the wait
        // fails.
        try {
            RingHost.until(() -> ran.getCount() == 0, 5000);
        } finally {
            release.countDown();
        }
    }

    /** Another thread finishes a call while cancel() goes through the running calls. */
    @Test
    public void dispatcherCancel_andAFinishOnAnotherThread_takeTurns() throws Exception {
        RingHost host = new RingHost();
        Dispatcher dispatcher = new Dispatcher();
        RingCall second = new RingCall(host.app, 1, null, null) {
            @Override
            public void run() {
            }
        };
        RingCall first = new RingCall(host.app, 1, null, null) {
            @Override
            public void run() {
            }

            // cancel() on the first call starts another thread that finishes the second call while
            // the dispatcher is still going through its running calls. The bounded join keeps the
            // test from hanging if that thread is held up.
            @Override
            public void cancel() {
                super.cancel();
                Thread finisher = new Thread(() -> dispatcher.finished(second));
                finisher.start();
                try {
                    finisher.join(500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
        dispatcher.enqueue(first);
        dispatcher.enqueue(second);
        dispatcher.cancel();
        // The count reaching 1 shows that the other thread's finish of the second call went
        // through alongside cancel.
        RingHost.until(() -> dispatcher.getCallCount() == 1, 5000);
    }

    /**
     * Needs at least one recorded broadcast; each caller sends a request broadcast first.
     */
    private static String lastBroadcast(RingHost host) {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
