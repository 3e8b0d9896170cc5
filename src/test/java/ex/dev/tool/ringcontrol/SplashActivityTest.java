/*
 * Covers the three ways the splash start can end. With a config file in place, it waits, loads the
 * config into the application and opens the connect screen, which lists the ring. With Bluetooth
 * off, it asks to turn it on, and a cancel finishes the splash. With one permission denied, it
 * finishes without starting the connect screen.
 */
package ex.dev.tool.ringcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void start_loadsTheConfigAndOpensTheConnectScreen() throws Exception {
        RingHost host = new RingHost();
        // The config goes to RingControl/RingControl.json under external storage; its values are
        // read back from the application later in the test.
        File dir = new File(Environment.getExternalStorageDirectory(), "RingControl");
        Files.write(new File(dir, "RingControl.json").toPath(),
                "{\n\t\"ringcontrol\": {\"result_type\": 3, \"intent_action\": \"test.SCAN\"}\n}".getBytes());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RingHost.idle(1000);
        // After 1000 ms nothing has started yet. The second idle brings the total to 2200 ms, and
        // by then the connect screen must be open, so the splash's wait falls between those two
        // points.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        RingHost.idle(1200);

        ConnectDeviceActivity connect = RingHost.follow(splash, ConnectDeviceActivity.class);
        assertTrue(splash.isFinishing());
        RingControlCfgEntity.RingControlEntity config = ((RingApplication) host.app).getRingControlCfgEntity().getRingControlEntity();
        assertEquals("test.SCAN", config.getIntent_action());
        assertEquals(3, config.getResult_type());
        assertTrue(RingHost.screen(connect).contains(RingHost.RING_NAME));
    }

    @Test
    public void bluetoothOff_asksToTurnItOn_andCancelEndsTheStart() {
        new RingHost();
        // Bluetooth is switched off on the shadow adapter before the splash is built, so the
        // splash's start sees it off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent request = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Cancelling the enable request must finish the splash, with nothing else asked.
        shadowOf(splash).receiveResult(request, SplashActivity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermission_endsTheStartWithoutTheConnectScreen() {
        RingHost host = new RingHost();
        // Only fine location is denied; the other permissions stay granted.
        shadowOf(host.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Taking this intent from the queue leaves the final null check to catch only a connect
        // screen started later.
        shadowOf(splash).getNextStartedActivity(); // the permission request
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Four answers with only the last one denied; a single denial is enough to end the start.
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, results);
        // 2500 ms is longer than the 2200 ms the connect screen needed in the first test, so a
        // start would have shown by now.
        RingHost.idle(2500);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
