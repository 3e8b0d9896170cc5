/*
 * Sets beep notification off and volume 1 on the ring, opens the notification screen and waits for
 * its settings area, then checks the values read and that leaving sends only what changed.
 */
package ex.dev.tool.ringcontrol.scannersettings.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 21: the ring's beep and LED settings, read when the screen opens and sent back on leaving
 * when changed.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);
    private NotificationActivity notification;

    @Before
    public void open() {
        ring.setBeepEnableNoti(false);
        ring.setBeepVolume(1);
        notification = host.connectedScreen(NotificationActivity.class).get();
        // No control is read until linearNoti is visible.
        RingHost.until(() -> notification.findViewById(R.id.linearNoti).getVisibility() == View.VISIBLE);
    }

    private Switch toggle(int row) {
        return notification.findViewById(row).findViewById(R.id.switchCode);
    }

    private Spinner volume() {
        return notification.findViewById(R.id.noti_beep_volume).findViewById(R.id.spinnerItem);
    }

    @Test
    public void readsTheRingAndSendsWhatChanged() {
        assertFalse(toggle(R.id.noti_beep_enable).isChecked());
        // Volume 1 shows as Low; the LED switch starts on without the test setting it.
        assertEquals("Low", volume().getSelectedItem());
        assertTrue(toggle(R.id.noti_led_enable).isChecked());

        toggle(R.id.noti_led_enable).performClick();
        // Spinner position 3 becomes volume 3 on the ring.
        volume().setSelection(3);
        RingHost.idle(100);
        notification.onBackPressed();
        RingHost.until(notification::isFinishing);

        assertFalse(ring.getLEDEnableNoti());
        assertEquals(3, ring.getBeepVolume());
        // The beep switch was left alone, so the ring keeps false.
        assertFalse(ring.getBeepEnableNoti());
    }
}
