/*
 * Robolectric tests for the system settings screen. Each test seeds values through the app's
 * RingManager singleton and opens SystemActivity as a connected screen. It then checks either the
 * filled rows or what reaches the ring. The screen sends edits when back is pressed and then
 * finishes, so tests wait on isFinishing before reading the ring back. Batch mode changes go
 * through an AlertDialog, which the tests take as the latest shown dialog and answer with one of
 * its buttons.
 */
package ex.dev.tool.ringcontrol.scannersettings.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.RingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 19: the system settings are read from the ring, edited, and only the changed ones sent on
 * back; batch mode changes ask first.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {
    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);
    private SystemActivity system;

    /**
     * The tests take the settings container turning visible as the point where the read from the
     * ring is done, so every check comes after this wait.
     */
    private void open() {
        system = host.connectedScreen(SystemActivity.class).get();
        RingHost.until(() -> system.findViewById(R.id.linearSystem).getVisibility() == View.VISIBLE);
    }

    /**
     * Rows share the child id spinnerItem, so the lookup goes through the row view first to reach
     * the right spinner.
     */
    private Spinner spinner(int row) {
        return system.findViewById(row).findViewById(R.id.spinnerItem);
    }

    private boolean checked(int row) {
        return ((CheckBox) system.findViewById(row).findViewById(R.id.checkItem)).isChecked();
    }

    /**
     * Takes a spinner position, not a mode code. The 100 ms idle lets the selection listener run
     * and show its dialog, which is then taken from the shadow's record of the last dialog shown.
     */
    private AlertDialog selectBatchMode(int mode) {
        spinner(R.id.sys_batch_mode).setSelection(mode);
        RingHost.idle(100);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void theReadFillsEveryRow() {
        // Seeded values and the labels they become: trigger timeout 5 shows 5 sec, terminator 4
        // shows Tab, inverse 2 shows Inverse auto detect, batch mode 2 shows Auto batch, and delay
        // decoding 15 shows 1.5 sec.
        ring.setScanTriggerTimeout(5);
        ring.setSysSleepTimeout(600);
        ring.setScanPrefixLabel("P-");
        ring.setScanTerminator(4);
        ring.setScanCenterWindowTolerance(30);
        ring.setScanInverseBarcode(2);
        ring.setBTHIDInterCharDelay(20);
        ring.setBatchMode(2);
        ring.setScanAimer(false);
        ring.setScanDelayDecoding(15);
        ring.setSpecialBarcodeLock(true);
        open();

        assertEquals("5 sec", spinner(R.id.sys_trigger_timeout).getSelectedItem());
        assertEquals("600", ((EditText) system.findViewById(R.id.edit_sleep_timeout)).getText().toString());
        assertEquals("P-", ((EditText) system.findViewById(R.id.edit_prefix)).getText().toString());
        assertEquals("Tab", spinner(R.id.sys_terminator).getSelectedItem());
        assertEquals("30", spinner(R.id.sys_center_window_tolerance).getSelectedItem());
        assertEquals("Inverse auto detect", spinner(R.id.sys_inverse_barcode).getSelectedItem());
        assertEquals("HID inter-character delay: 20 ms", ((TextView) system.findViewById(R.id.text_hid_delay)).getText().toString());
        assertEquals("Auto batch", spinner(R.id.sys_batch_mode).getSelectedItem());
        // Decode security and illumination are not seeded, so these checks read what the ring
        // starts with.
        assertEquals("Medium", spinner(R.id.sys_decode_security).getSelectedItem());
        assertEquals("1.5 sec", spinner(R.id.sys_delay_decoding).getSelectedItem());
        assertFalse(checked(R.id.sys_aimer));
        assertTrue(checked(R.id.sys_illumination));
        assertTrue(checked(R.id.sys_special_barcode_lock));
    }

    @Test
    public void backSendsOnlyWhatChanged() {
        open();
        // Spinner position 6 reaches the ring as trigger timeout 7, as checked after the back
        // press.
        spinner(R.id.sys_trigger_timeout).setSelection(6);
        ((EditText) system.findViewById(R.id.edit_prefix)).setText("AB");
        RingHost.idle(100);
        // changed at the ring meanwhile: the screen must not send its old value back
        ring.setSysSleepTimeout(600);

        // Back is what sends the edits; the checks wait until the screen is finishing before
        // reading the ring.
        system.onBackPressed();
        RingHost.until(system::isFinishing);

        assertEquals(7, ring.getScanTriggerTimeout());
        assertEquals("AB", ring.getScanPrefixLabel());
        assertEquals(600, ring.getSysSleepTimeout());
    }

    @Test
    public void standardBatchModeIsSentAfterItsDialog() {
        open();
        AlertDialog dialog = selectBatchMode(1);
        assertEquals("Standard batch mode", title(dialog));
        // Nothing is sent while the dialog is still open, so the ring holds its starting mode 0.
        assertEquals(0, ring.getBatchMode());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingHost.until(system::isFinishing);

        assertEquals(1, ring.getBatchMode());
        // Confirming sends mode 1, finishes this screen and starts RingControlActivity.
        assertEquals(RingControlActivity.class.getName(),
                shadowOf(system).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingUsbBatchModeKeepsTheMode() {
        open();
        AlertDialog dialog = selectBatchMode(3);
        assertEquals("USB batch mode", title(dialog));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        RingHost.idle(100);
        // Cancelling puts the spinner back on Off, so the later back press has no batch mode
        // change to send and the ring stays at 0.
        assertEquals("Off", spinner(R.id.sys_batch_mode).getSelectedItem());
        system.onBackPressed();
        RingHost.until(system::isFinishing);

        assertEquals(0, ring.getBatchMode());
    }

    @Test
    public void storedBatchDataKeepsStandardMode() {
        // Seeds standard batch mode with a running job and one stored scan, which is what makes
        // leaving the mode ask about the data.
        ring.setBatchMode(1);
        ring.startStopStdBatchJob(true);
        ring.scan("4006381333931".getBytes());
        open();

        AlertDialog dialog = selectBatchMode(0);
        assertEquals("Batch data remains", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingHost.idle(100);

        // After confirming, the spinner stays on Standard batch rather than moving to Off.
        assertEquals("Standard batch", spinner(R.id.sys_batch_mode).getSelectedItem());
    }

    @Test
    public void storedBatchDataLeavesUsbModeForOff() {
        // From USB batch mode, the same stored data gives a deletion warning instead, and
        // confirming lets Off through to the ring.
        ring.setBatchMode(3);
        ring.startStopStdBatchJob(true);
        ring.scan("4006381333931".getBytes());
        open();

        AlertDialog dialog = selectBatchMode(0);
        assertEquals("Batch data will be deleted", title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingHost.idle(100);
        system.onBackPressed();
        RingHost.until(system::isFinishing);

        assertEquals(0, ring.getBatchMode());
    }
}
