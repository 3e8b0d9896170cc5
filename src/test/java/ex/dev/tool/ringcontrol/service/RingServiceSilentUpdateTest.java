/*
 * Checks that a ring connecting while no activity of the app is resumed starts the silent update
 * driven by the written RingControl.json. It also checks that no update starts when an activity is
 * in front. Progress shows only through notifications and RingApplication.isSilentUpdating, so the
 * tests poll those with long timeouts.
 */
package ex.dev.tool.ringcontrol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.UpdateManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The update RingService runs by itself from RingControl.json after the ring connects while the
 * app is not in front.
 */
@RunWith(RobolectricTestRunner.class)
public class RingServiceSilentUpdateTest {
    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);

    /**
     * Collects the main text of every posted notification; String.valueOf turns a missing text
     * into the string null instead of failing.
     */
    private List<String> notices() {
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void backgroundConnectRunsUpdateFromConfig() throws Exception {
        RingHost.writeConfig("\"ringscanner_json_autoupdate\": 1", "\"rfu_autoupdate\": 1", "\"rfu_path\": \"ring.rfu\"");
        // the ring already runs this MCU version
        RingHost.writeRfu("ring.rfu", "PM5_1.0.0_app");
        ring.connect(host.ring);
        // The flag is polled first so the test knows the update began before it waits up to 20 s
        // for the success notice.
        RingHost.until(RingApplication::isSilentUpdating, 5000);

        RingHost.until(() -> notices().contains("AutoUpdate Total Success"), 20000);
        assertTrue(notices().stream().anyMatch(text -> text.startsWith("Preparation to use ")));
        assertFalse(RingApplication.isSilentUpdating());
        // These are the ring's values once the config has been applied; revision 7 is the same one
        // ConfigUtilTest reads back from a written config.
        assertEquals("1.0.0 (100)", ring.getSysDeviceFWVersion());
        assertEquals(1, ring.getBeepVolume());
        assertEquals(600, ring.getSysSleepTimeout());
        assertEquals(1, ring.getBTPowerClass());
        assertEquals(7, ring.getConfigRevision());
    }

    @Test
    public void mcuVersionWithoutBuildIsComparedWhole() throws Exception {
        RingHost.writeConfig("\"rfu_autoupdate\": 1", "\"rfu_path\": \"ring.rfu\"");
        RingHost.writeRfu("ring.rfu", "PM5_1.0.0_app");
        // the ring reports its MCU version without a build
        ReflectionHelpers.setField(ring, "mMcuVersion", "1.0.0");
        // With the RFU at the same version, the update still has to end in success, and the
        // version is left as set.
        ring.connect(host.ring);

        RingHost.until(() -> notices().contains("AutoUpdate Total Success"), 20000);
        assertEquals("1.0.0", ring.getSysDeviceFWVersion());
    }

    @Test
    public void connectWithAppInFrontRunsNoUpdate() throws Exception {
        RingHost.writeConfig("\"ringscanner_json_autoupdate\": 1");
        // setup() brings UpdateManagerActivity to resumed, so the app counts as in front when the
        // ring connects.
        Robolectric.buildActivity(UpdateManagerActivity.class).setup();
        ring.connect(host.ring);
        // Idling twice around a short sleep gives work started on other threads a chance to post
        // back before the flag is checked.
        RingHost.idle(3000);
        Thread.sleep(200);
        RingHost.idle(3000);
        assertFalse(RingApplication.isSilentUpdating());
    }
}
