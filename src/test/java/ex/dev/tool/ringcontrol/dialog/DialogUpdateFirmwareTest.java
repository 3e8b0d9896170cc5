/*
 * Runs the update dialog against the ring. The first test does a full RFU and config update and
 * checks each step's state and the ring's values afterwards. A config applied while the ring is
 * away fails and offers retry, which succeeds once the ring is back unless one symbology is
 * refused. The welcome helper drives the home screen, so that an auto-update config starts the
 * update dialog with its paths, and otherwise the find dialog opens. The two static helpers are
 * also used by the update manager tests.
 */
package ex.dev.tool.ringcontrol.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Dispatcher;
import ex.dev.tool.ringcontrol.util.ConfigUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;
import ex.dev.tool.ringcontrol.util.SilentUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The update dialog: RFU extract, MCU update, config apply, retry, and the welcome step that opens
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUpdateFirmwareTest {
    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);

    /**
     * Reads a step's state label as a plain string, for example "Success" or "Fail".
     */
    public static String text(DialogUpdateFirmware dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Lets the update run until the dialog shows its close button. */
    public static void untilEnded(DialogUpdateFirmware dialog, long millis) throws InterruptedException {
        // The close button shows only when the update has ended, whether it succeeded or failed;
        // millis caps the wait.
        RingHost.until(() -> dialog.findViewById(R.id.relative_close_btn).getVisibility() == View.VISIBLE, millis);
    }

    @Test
    public void updatesFirmwareThenAppliesConfig() throws Exception {
        File json = RingHost.writeConfig("\"result_type\": 2");
        File rfu = RingHost.writeRfu("ring.rfu", "PM5_2.0.0_app");
        // The ring is connected before the dialog is built, so the update can start at once.
        ring.connect(host.ring);
        RingHost.idle(100);
        Intent intent = new Intent(host.app, DialogUpdateFirmware.class)
                .putExtra(DialogUpdateFirmware.EXTRA_RFU_PATH, rfu.getPath())
                .putExtra(DialogUpdateFirmware.EXTRA_JSON_PATH, json.getPath())
                .putExtra(DialogUpdateFirmware.EXTRA_ENFORCE_UPDATE, true);
        DialogUpdateFirmware dialog = Robolectric.buildActivity(DialogUpdateFirmware.class, intent).setup().get();
        untilEnded(dialog, 30000);

        assertEquals("OK", text(dialog, R.id.text_rfu_state));
        assertEquals("Success", text(dialog, R.id.text_mcu_state));
        // Bluetooth is skipped while the MCU and config steps succeed.
        assertEquals("SKIP", text(dialog, R.id.text_bt_state));
        assertEquals("Success", text(dialog, R.id.text_config_state));
        assertEquals("Success", text(dialog, R.id.text_update_result));
        assertTrue(dialog.isFinishing());
        // The trailing space matches only version 2.0.0 itself, the version carried in the RFU's
        // content.
        assertTrue(ring.getSysDeviceFWVersion().startsWith("2.0.0 "));
        assertEquals(1, ring.getBeepVolume());
        assertEquals(20, ring.getScanSymbologySetting(6).getMax());
        assertFalse(ring.getScanSymbologySetting(6).getEnable());
        assertEquals(1, ring.getBTPowerClass());
        assertEquals(7, ring.getConfigRevision());
    }

    /** Applies the config while the ring is away, and waits for the dialog's end. */
    private DialogUpdateFirmware configWithoutRing(File json) throws InterruptedException {
        ring.connect(host.ring);
        RingHost.idle(100);
        // Connecting and then stopping leaves a ring the app knows about but cannot reach, so the
        // config step fails.
        ring.stop();
        RingHost.idle(100);
        Intent intent = new Intent(host.app, DialogUpdateFirmware.class)
                .putExtra(DialogUpdateFirmware.EXTRA_JSON_PATH, json.getPath())
                .putExtra(DialogUpdateFirmware.EXTRA_RFU_PATH, SilentUpdateUtil.SKIP)
                .putExtra(DialogUpdateFirmware.EXTRA_JSON_ONLY, json.getPath())
                .putExtra(DialogUpdateFirmware.EXTRA_ENFORCE_UPDATE, true);
        DialogUpdateFirmware dialog = Robolectric.buildActivity(DialogUpdateFirmware.class, intent).setup().get();
        untilEnded(dialog, 5000);
        return dialog;
    }

    @Test
    public void failedConfigOffersRetry() throws Exception {
        File json = RingHost.writeConfig("\"result_type\": 2");
        DialogUpdateFirmware dialog = configWithoutRing(json);
        assertEquals("Fail", text(dialog, R.id.text_config_state));
        assertEquals("Something went wrong...", text(dialog, R.id.text_update_result));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_retry).getVisibility());

        // The ring is back before Retry, so the second run reaches it and applies revision 7.
        ring.connect(host.ring);
        RingHost.idle(100);
        dialog.findViewById(R.id.btn_retry).performClick();
        untilEnded(dialog, 10000);
        assertEquals("Success", text(dialog, R.id.text_config_state));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_retry).getVisibility());
        assertEquals(7, ring.getConfigRevision());
    }

    @Test
    public void lastSymbologyFailingIsRetried() throws Exception {
        File json = RingHost.writeConfig("\"result_type\": 2");
        DialogUpdateFirmware dialog = configWithoutRing(json);
        // a ring without 2D Postal, the symbology sent last, refuses it
        ((Map<?, ?>) ReflectionHelpers.getField(ring, "mSymbologies")).remove(54);
        // the ring answers the calls one after another, in the order sent
        ExecutorService calls = Executors.newSingleThreadExecutor();
        // The update's dispatcher is replaced by one on a single thread, so the calls reach the
        // ring one at a time, in the order they were sent.
        ReflectionHelpers.setField(ReflectionHelpers.getField(dialog, "mSilentUpdateUtil"), "mDispatcher",
                new Dispatcher(calls));
        // IO work now runs on the calling thread, keeping the order of the ring's answers fixed.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            ring.connect(host.ring);
            RingHost.idle(100);
            dialog.findViewById(R.id.btn_retry).performClick();
            untilEnded(dialog, 10000);
        } finally {
            // Restored in finally, so later tests in the same JVM get the usual schedulers even if
            // this test fails.
            RxJavaPlugins.reset();
            calls.shutdown();
        }
        assertEquals("Fail", text(dialog, R.id.text_config_state));
        // The settings sent before the refused symbology still took hold: the beep volume is 1
        // even though the config step shows Fail.
        assertEquals(1, ring.getBeepVolume());
    }

    @Test
    public void welcomeOpensUpdateWithItsPaths() throws Exception {
        // The relative rfu_path "ring.rfu" must resolve to the RFU written next, as the path
        // assertion below checks.
        File json = RingHost.writeConfig("\"ringscanner_json_autoupdate\": 1", "\"rfu_autoupdate\": 1",
                "\"rfu_path\": \"ring.rfu\"");
        File rfu = RingHost.writeRfu("ring.rfu", "PM5_2.0.0_app");
        ((RingApplication) host.app).setRingControlCfgEntity(ConfigUtil.getRingControlJsonFile(host.app));

        Intent update = welcome();
        assertEquals(DialogUpdateFirmware.class.getName(), update.getComponent().getClassName());
        assertEquals(json.getPath(), update.getStringExtra(DialogUpdateFirmware.EXTRA_JSON_PATH));
        assertEquals(rfu.getPath(), update.getStringExtra(DialogUpdateFirmware.EXTRA_RFU_PATH));
    }

    @Test
    public void welcomeWithoutAutoUpdateOpensNothing() throws Exception {
        // Without auto-update flags in the config, the last screen home starts is the find dialog.
        assertEquals(DialogFindMyDevice.class.getName(), welcome().getComponent().getClassName());
    }

    /**
     * Connects the ring from home, opens home again as the connect screen does after a first
     * connect, and returns what home started last.
     */
    private Intent welcome() throws InterruptedException {
        // Home is built before the ring connects, as it is when the app starts.
        ActivityController<RingControlActivity> home = Robolectric.buildActivity(RingControlActivity.class).setup();
        ring.connect(host.ring);
        RingHost.idle(100);
        // The welcome flag is set by hand, as a first connect would leave it.
        PreferenceUtil.getInstance(host.app).putBooleanPreference("PREFERENCE_NEED_WELCOME", true);
        home.newIntent(new Intent(host.app, RingControlActivity.class).putExtra("welcome", true));
        // The flag is cleared once home has handled the welcome, so whatever it started by then is
        // the result.
        RingHost.until(() -> !PreferenceUtil.getInstance(host.app).getBooleanPreference("PREFERENCE_NEED_WELCOME"), 5000);
        return shadowOf(home.get()).getNextStartedActivity();
    }
}
