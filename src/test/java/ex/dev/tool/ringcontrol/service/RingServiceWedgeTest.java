/*
 * Tests how RingService passes each scan on while the app is not in front, according to the result
 * type in the loaded config entity. In these tests, types 2 and 4 put the text on the clipboard
 * and type 3 sends a broadcast. The entity is changed in place between scans, so later scans in
 * the same test follow the new type. The clipboard and the recorded broadcasts are read through
 * the framework and Robolectric shadows.
 */
package ex.dev.tool.ringcontrol.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Handler;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** RingService hands each scan to other apps by the configured result type (the app not in front). */
@RunWith(RobolectricTestRunner.class)
public class RingServiceWedgeTest {

    private RingHost host;
    private RingManager ring;

    /** Connects the ring with the given terminator; waits (up to 5 s) until the service has read it. */
    private void connect(int terminator) throws InterruptedException {
        host = new RingHost();
        ring = RingManager.getInstance(host.app);
        // The terminator is set on the ring before connecting; the wait below holds until the
        // service reports the same value.
        ring.setScanTerminator(terminator);
        ring.connect(host.ring);
        RingHost.idle(100);
        RingHost.until(() -> RingApplication.getTerminator() == terminator, 5000);
    }

    private RingControlCfgEntity.RingControlEntity wedge() {
        return ((RingApplication) host.app).getRingControlCfgEntity().getRingControlEntity();
    }

    /** Scans the code and returns what the clipboard then holds. */
    private String scan(String code) {
        ring.scan(code.getBytes(StandardCharsets.UTF_8));
        RingHost.idle(100);
        ClipData clip = host.app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // null means nothing was ever put on the clipboard, as with the broadcast type.
        return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
    }

    /** A scan whose bytes lie at the start of a longer buffer, arg1 giving their length. */
    @Test
    public void scanBuffer_longerThanTheScan_handsOnOnlyTheScan() throws Exception {
        connect(1);
        // The 7 bytes of scan are padded with zeros to 64; arg1 = 7 in the message gives how many
        // bytes are real.
        byte[] buffer = Arrays.copyOf("ABC123\r".getBytes(StandardCharsets.UTF_8), 64);
        // The message goes straight to the service's handler with what = 1 so that it can carry a
        // buffer longer than its data.
        Handler handler = ReflectionHelpers.getField(host.service, "mHandler");
        handler.obtainMessage(1, 7, 0, buffer).sendToTarget();
        RingHost.idle(100);
        ClipData clip = host.app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // With terminator 1, the trailing \r is dropped from the paste, and none of the zero
        // padding shows up.
        assertEquals("ABC123", String.valueOf(clip.getItemAt(0).getText()));

        wedge().setResult_type(3);
        handler.obtainMessage(1, 7, 0, buffer).sendToTarget();
        RingHost.idle(100);
        // The broadcast keeps the terminator and carries exactly the 7 bytes, not the 64-byte
        // buffer.
        assertEquals("ABC123\r", lastBroadcast().getStringExtra("EXTRA_EVENT_DECODE_VALUE"));
        assertArrayEquals("ABC123\r".getBytes(StandardCharsets.UTF_8), lastBroadcast().getByteArrayExtra("EXTRA_EVENT_BYTES_VALUE"));
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void pasteTypes_putTheScanOnTheClipboard() throws Exception {
        connect(0);
        // Result type 2 is what the config holds before any change.
        assertEquals(2, wedge().getResult_type());
        assertEquals("ABC123", scan("ABC123"));
        wedge().setResult_type(4);
        assertEquals("XYZ789", scan("XYZ789"));
    }

    @Test
    public void broadcastType_sendsTheConfiguredIntent() throws Exception {
        connect(0);
        wedge().setResult_type(3);
        wedge().setIntent_action("my.app.SCAN");
        wedge().setIntent_extra_decode_value("text");
        // A broadcast scan leaves the clipboard empty, so scan returns null.
        assertNull(scan("ABC123"));

        Intent intent = lastBroadcast();
        assertEquals("my.app.SCAN", intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
        assertEquals("ABC123", intent.getStringExtra("text"));
        assertArrayEquals("ABC123".getBytes(StandardCharsets.UTF_8), intent.getByteArrayExtra("EXTRA_EVENT_BYTES_VALUE"));
        // The bytes and source extras are sent alongside the configured extra name.
        assertEquals("dev.scanner.ring", intent.getStringExtra("EXTRA_EVENT_SOURCE"));
    }

    @Test
    public void terminator_isDroppedFromThePaste_butKeptInTheBroadcast() throws Exception {
        connect(1);
        // With terminator 1, the paste is ABC123, while the broadcast value of the next scan ends
        // in \r.
        assertEquals("ABC123", scan("ABC123"));
        wedge().setResult_type(3);
        scan("XYZ789");
        assertEquals("XYZ789\r", lastBroadcast().getStringExtra("EXTRA_EVENT_DECODE_VALUE"));
    }
}
