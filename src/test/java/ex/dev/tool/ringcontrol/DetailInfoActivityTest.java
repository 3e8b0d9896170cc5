/*
 * Robolectric tests for the details screen, reached from the home screen with the ring connected.
 * The host field gives every test its own RingHost, and openDetails connects the ring, opens home,
 * taps the detail row and waits until the ring's answers are on screen. The tests check the shown
 * values and refresh, saving the log to external storage, the about dialog, the special-barcode
 * password gate, and the failure path once the ring is stopped.
 */
package ex.dev.tool.ringcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import ex.dev.sdk.ring.RingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DetailInfoActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets fresh Bluetooth and service
     * setup before its own code runs.
     */
    private final RingHost host = new RingHost();

    /** Home "Device details" with the ring connected, once the ring's answers are in. */
    private DetailInfoActivity openDetails() {
        // The ring is connected before the screen is built, so the screen comes up in the
        // connected state.
        RingControlActivity home = host.connectedScreen(RingControlActivity.class).get();
        RingHost.idle(500);
        home.findViewById(R.id.text_detail).performClick();
        DetailInfoActivity detail = RingHost.follow(home, DetailInfoActivity.class);
        // The ring answers on other threads, so the looper is stepped until the charging text
        // appears as a sign that the answers are in.
        await(() -> RingHost.screen(detail).contains("NO CHARGING"));
        return detail;
    }

    @Test
    public void details_showTheRingsAnswers_andRefreshReadsThemAgain() {
        DetailInfoActivity detail = openDetails();
        String screen = RingHost.screen(detail);
        for (String shown : new String[] {"SN0000000001", "PN0000-01", RingHost.RING_ADDRESS, "DS0000000001",
                "SS0000000001", "1.0.0 (100)", "1.0_100", "100 %", "3900 mV", "25 °C", "NO CHARGING"}) {
            assertTrue(shown, screen.contains(shown));
        }
        // Whatever dialog was shown last while the values were read must be closed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(detail).clickMenuItem(R.id.action_detail_refresh);
        // Refresh clears the values first, so the serial number is gone until the ring answers
        // again.
        assertFalse(RingHost.screen(detail).contains("SN0000000001"));
        await(() -> RingHost.screen(detail).contains("SN0000000001") && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveLog_writesWhatTheRingSentUnderRingControlLog() throws Exception {
        DetailInfoActivity detail = openDetails();

        detail.findViewById(R.id.btn_save_log).performClick();
        // Saving runs off the main thread, and the dialog's text turns into the completion message
        // when it is done.
        await(() -> RingHost.screen(ShadowDialog.getLatestDialog()).contains("Completed Saving log"));

        File[] logs = new File(Environment.getExternalStorageDirectory(), "RingControl/Log").listFiles();
        // RingHost creates only the RingControl folder, so the one save is the only file under
        // Log.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith(
                detail.getString(R.string.saved_logfile_dir, RingApplication.getSupportDeviceName())));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The log lists each command the ring handled, one per line, from the connect to the log
        // request itself.
        assertTrue(log, log.startsWith("connect " + RingHost.RING_ADDRESS + "\n"));
        assertTrue(log, log.contains("getSysDeviceSerialNumber\n") && log.endsWith("requestLogData\n"));
    }

    @Test
    public void about_showsTheAppsLabelAndVersion() {
        DetailInfoActivity detail = openDetails();
        shadowOf(detail).clickMenuItem(R.id.menu_about);
        String about = RingHost.screen(ShadowDialog.getLatestDialog());
        assertTrue(about, about.contains(detail.getString(R.string.app_name)));
        assertTrue(about, about.contains("Version " + BuildConfig.VERSION_NAME));
    }

    @Test
    public void specialBarcodes_gateRefusesAnEmptyOrWrongPassword() {
        DetailInfoActivity detail = openDetails();
        shadowOf(detail).clickMenuItem(R.id.menu_special_barcode);
        RingHost.idle(10);
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = gate.findViewById(R.id.editPassword);

        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingHost.idle(10);
        assertEquals("Input the password", ShadowToast.getTextOfLatestToast());

        password.setText("admin");
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingHost.idle(10);
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        // A wrong password clears the field and leaves the gate open, and no activity is started.
        assertEquals("", password.getText().toString());
        assertTrue(gate.isShowing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void ringGone_refreshReportsTheFailure_andOkClosesWithTheState() {
        DetailInfoActivity detail = openDetails();
        // Once the RingManager is stopped, the next refresh cannot reach the ring.
        RingManager.getInstance(host.app).stop();
        RingHost.idle(100);

        shadowOf(detail).clickMenuItem(R.id.action_detail_refresh);
        RingHost.idle(10);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(RingHost.screen(failed), RingHost.screen(failed).contains("has failed"));
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingHost.idle(10);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // 4 is the same state RingControlActivityTest reads after a disconnect, and it is handed
        // back in the result.
        assertEquals(4, shadowOf(detail).getResultIntent().getIntExtra("device_state", -1));
    }

    /** Lets the main looper run while the ring's calls run on their own threads, up to 5 s. */
    private static void await(BooleanSupplier done) {
        // This uses RingHost's stepping variant, which moves the looper clock 50 ms each round.
        RingHost.until(done, 5000);
    }
}
