/*
 * Exercises the scan demo screen against the ring RingHost provides: codes fed through
 * RingManager.scan appear as rows of code and count, followed by the number of distinct codes and
 * of reads. Two paths lead there: the home screen's demo row with its scan button, and the batch
 * row, whose first tap starts batch mode and second tap sends the stored records, after which the
 * started scan demo shows a progress dialog. Link drops are tested on both paths.
 */
package ex.dev.tool.ringcontrol.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.RingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ScanDemoActivityTest {

    /** Idles the main looper while the ring's calls run on their own threads, up to 5 s. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        RingHost.until(done, 5000);
    }

    /** Whether a dialog showing this message is open. */
    private static boolean showsMessage(String message) {
        // Every dialog seen shown is checked, but only one still showing whose standard message
        // view holds exactly this text counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(android.R.id.message) instanceof TextView
                && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals(message));
    }

    private static void scan(RingHost host, String... codes) {
        // Each code is sent as its UTF-8 bytes, one scan per code in the given order.
        for (String code : codes) RingManager.getInstance(host.app).scan(code.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * With standard batch mode on the ring, starts a batch job from the home row, stores the codes
     * and taps "Send batch data"; returns the scan demo that RingService opens.
     */
    private static ScanDemoActivity sendBatch(RingHost host, String... codes) throws InterruptedException {
        // Batch mode is set on the ring before the home screen opens, so the batch row offers
        // Start batch mode.
        RingManager.getInstance(host.app).setBatchMode(1);
        RingControlActivity home = host.connectedScreen(RingControlActivity.class).get();
        View row = home.findViewById(R.id.relative_batch);
        until(() -> RingHost.screen(home).contains("Start batch mode"));
        row.performClick();
        until(() -> RingHost.screen(home).contains("Send batch data"));
        scan(host, codes);
        // The second tap on the same row, now labelled Send batch data, sends the codes scanned in
        // between.
        row.performClick();
        until(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, and the scan demo is built from it
        // here because the start is only recorded, not launched.
        return Robolectric.buildActivity(ScanDemoActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scanButton_triggersTheRing_andListsEachCodeWithItsCount() {
        RingHost host = new RingHost();
        RingControlActivity home = host.connectedScreen(RingControlActivity.class).get();
        home.findViewById(R.id.relative_demo).performClick();
        ScanDemoActivity demo = RingHost.follow(home, ScanDemoActivity.class);
        Button button = demo.findViewById(R.id.BtnScanStart);

        button.performClick();
        // The button stays disabled from the trigger until a scan arrives.
        assertFalse(button.isEnabled());
        scan(host, "ABC123", "ABC123", "XYZ");
        RingHost.idle(100);
        assertTrue(button.isEnabled());
        // ABC123 twice and XYZ once give rows ABC123 2 and XYZ 1, then Total 2 distinct codes and
        // Reads 3 scans.
        assertTrue(RingHost.screen(demo).contains("ABC123\n2\nXYZ\n1\nTotal:\n2\nReads:\n3\n"));
    }

    @Test
    public void codesDifferingInCase_areCountedOnTheirOwnRows() {
        RingHost host = new RingHost();
        ScanDemoActivity demo = host.connectedScreen(ScanDemoActivity.class).get();
        // Codes are compared with case, so abc123 gets its own row with count 2.
        scan(host, "ABC123", "abc123", "abc123");
        RingHost.idle(100);
        assertTrue(RingHost.screen(demo).contains("ABC123\n1\nabc123\n2\nTotal:\n2\nReads:\n3\n"));
    }

    @Test
    public void scanButton_withTheLinkDown_goesBackHome() {
        RingHost host = new RingHost();
        ScanDemoActivity demo = host.connectedScreen(ScanDemoActivity.class).get();
        // Stopping RingManager takes the link down before the button is pressed.
        RingManager.getInstance(host.app).stop();
        RingHost.idle(100);

        demo.findViewById(R.id.BtnScanStart).performClick();
        assertEquals(RingControlActivity.class.getName(),
                shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
        assertTrue(demo.isFinishing());
    }

    @Test
    public void sendBatchData_opensTheScanDemo_withProgressTo100_andListsEachRecord() throws Exception {
        RingHost host = new RingHost();
        ScanDemoActivity demo = sendBatch(host, "A1", "B2", "A1");
        RingHost.idle(2000);

        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.batch_progressbar)).getProgress());
        // The dialog's total counts records, duplicates included, so A1, B2, A1 gives 3 while the
        // screen lists two codes.
        assertEquals("Total: 3", ((TextView) progress.findViewById(R.id.text_total)).getText().toString());
        assertFalse(progress.isShowing());
        assertTrue(RingHost.screen(demo).contains("A1\n2\nB2\n1\nTotal:\n2\nReads:\n3\n"));
    }

    @Test
    public void secondBatchToTheSameScreen_countsFromZero_andReportsNoDataLoss() throws Exception {
        RingHost host = new RingHost();
        ScanDemoActivity demo = sendBatch(host, "A1", "B2");
        RingHost.idle(2000);
        sendBatch(host, "C3", "D4");
        RingHost.idle(6000);

        // The first screen's figures are checked after the second batch: four codes A1, B2, C3 and
        // D4, each read once.
        assertTrue(RingHost.screen(demo).contains("Total:\n4\nReads:\n4\n"));
        assertFalse(showsMessage(host.app.getString(R.string.batch_data_loss_content)));
    }

    @Test
    public void linkDropDuringBatch_reportsATransmissionError() throws Exception {
        RingHost host = new RingHost();
        sendBatch(host, "A1", "B2", "C3");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_percent) != null);
        // 33% is one record of three, shown as soon as the dialog has a percentage.
        assertEquals("33%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_percent)).getText().toString());

        RingManager.getInstance(host.app).stop();
        RingHost.idle(10);
        // Dropping the link with records still due makes the screen show the transmission error
        // message.
        assertTrue(showsMessage(host.app.getString(R.string.transmission_error_content)));
    }
}
