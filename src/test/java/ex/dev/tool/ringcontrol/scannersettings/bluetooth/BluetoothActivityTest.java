/*
 * Opens the Bluetooth settings screen on a connected ring and waits until the power class read
 * from the ring is checked. Leaving with a new class sends it, after which a success toast shows
 * and home is started; leaving unchanged starts nothing and just finishes. Choosing a disconnect
 * timeout stores it as a preference and schedules an alarm.
 */
package ex.dev.tool.ringcontrol.scannersettings.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.RadioGroup;
import android.widget.Spinner;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 20: the ring's Bluetooth power class (its change restarts the ring's radio) and the
 * auto-disconnect timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {
    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);
    private BluetoothActivity bluetooth;
    private RadioGroup classes;

    private void open() {
        bluetooth = host.connectedScreen(BluetoothActivity.class).get();
        classes = bluetooth.findViewById(R.id.groupClass);
        // -1 means no button is checked, so this waits for the class read from the ring to reach
        // the screen.
        RingHost.until(() -> classes.getCheckedRadioButtonId() != -1);
    }

    @Test
    public void changingThePowerClassReconnectsTheRing() {
        // Class 1 is put on the ring and the looper run before opening, so the screen reads 1.
        ring.setBTPowerClass(1);
        RingHost.idle(1000);
        open();
        assertEquals(R.id.radio_class1, classes.getCheckedRadioButtonId());

        bluetooth.findViewById(R.id.radio_class2).performClick();
        bluetooth.onBackPressed();
        // Each poll idles 100 ms, letting the send run until the result toast appears.
        RingHost.until(() -> {
            RingHost.idle(100);
            return ShadowToast.shownToastCount() > 0;
        });

        assertEquals(2, ring.getBTPowerClass());
        // The state is 3 again, the same value the unchanged visit keeps.
        assertEquals(3, ring.getState());
        assertEquals("BT Class change Success", ShadowToast.getTextOfLatestToast());
        assertEquals(RingControlActivity.class.getName(),
                shadowOf(bluetooth).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnchangedClassIsNotSent() {
        open();
        bluetooth.onBackPressed();
        // 8 s of idling gives any send time to happen, yet no home start follows.
        RingHost.idle(8000);

        assertTrue(bluetooth.isFinishing());
        assertEquals(3, ring.getState());
        assertNull(shadowOf(bluetooth).getNextStartedActivity());
    }

    @Test
    public void theDisconnectTimeoutSetsTheAlarm() {
        open();
        Spinner timeout = bluetooth.findViewById(R.id.bt_disconnect_timeout).findViewById(R.id.spinnerItem);
        timeout.setSelection(2);
        RingHost.idle(100);

        assertEquals("2 hours", timeout.getSelectedItem());
        assertEquals(2, PreferenceUtil.getInstance(bluetooth).getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) bluetooth.getSystemService(Context.ALARM_SERVICE));
        long in = alarms.getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        // Position 2 is 2 hours, 7,200,000 ms; the lower bound allows up to 100 s between
        // scheduling and this check.
        assertTrue(in > 7_100_000 && in <= 7_200_000);
    }
}
