/*
 * Tests reading the RingControl.json written by RingHost.writeConfig. The splash screen loads it
 * at start, and the service loads it on a background connect. ConfigUtil resolves the auto-update
 * config and RFU paths from its flags. Effects are checked through the alarm scheduled, the
 * broadcast sent after a scan, and the loaded config entity.
 */
package ex.dev.tool.ringcontrol.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.ConnectDeviceActivity;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.SplashActivity;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * <external storage>/RingControl/RingControl.json: read at start and on a background connect, and
 * what its "ringcontrol" section changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {
    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);

    @Test
    public void splashLoadsConfigThatScansThenFollow() throws Exception {
        RingHost.writeConfig("\"result_type\": 3", "\"intent_action\": \"test.SCAN\"",
                "\"intent_extra_decode_value\": \"DATA\"", "\"result_charset\": \"UTF-8\"",
                "\"disconnection_timeout\": 2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The 2.2 s idle lets the splash screen move on before its next screen is followed.
        RingHost.idle(2200);
        RingHost.follow(splash, ConnectDeviceActivity.class);
        ring.connect(host.ring);
        RingHost.idle(100);

        // The difference is in milliseconds; dividing by 3,600,000 and rounding turns, for
        // example, 7,199,990 ms into 2, matching disconnection_timeout 2.
        long hours = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertEquals(2, Math.round(hours / 3600000.0));
        ring.scan("0123".getBytes());
        RingHost.idle(100);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        // result_type 3 makes the scan go out as a broadcast with the configured action and extra
        // name.
        assertEquals("test.SCAN", scan.getAction());
        assertEquals("0123", scan.getStringExtra("DATA"));
    }

    @Test
    public void serviceLoadsConfigOnBackgroundConnect() throws Exception {
        RingHost.writeConfig("\"admin_password\": \"plain\"", "\"rfu_path\": \"ring.rfu\"");
        ring.connect(host.ring);
        RingHost.idle(100);

        RingControlCfgEntity.RingControlEntity loaded =
                ((RingApplication) host.app).getRingControlCfgEntity().getRingControlEntity();
        assertEquals("ring.rfu", loaded.getRfu_path());
        // without an intent action of its own, the wedge keeps its settings
        assertEquals("device.scanner.EVENT", loaded.getIntent_action());
        // only an encrypted password is taken from the admin line
        assertNull(loaded.getAdmin_password());
    }

    @Test
    public void autoUpdatePathsFollowFlagsAndFileNames() throws Exception {
        // With no config written, both lookups give SKIP.
        assertEquals(SilentUpdateUtil.SKIP, ConfigUtil.getAutoUpdateConfigFile(host.app));
        assertEquals(SilentUpdateUtil.SKIP, ConfigUtil.getAutoUpdateRFUFile(host.app));

        File json = RingHost.writeConfig("\"ringscanner_json_autoupdate\": 1", "\"rfu_autoupdate\": 1",
                "\"rfu_path\": \"fw/v2/ring.rfu\"");
        assertEquals(json.getPath(), ConfigUtil.getAutoUpdateConfigFile(host.app));
        // With the flag on but no RFU file yet, the RFU lookup gives null rather than SKIP.
        assertNull(ConfigUtil.getAutoUpdateRFUFile(host.app));
        File rfu = RingHost.writeRfu("ring.rfu");
        // rfu_path names fw/v2/ring.rfu, yet a file written as ring.rfu is found, so the lookup
        // goes by file name.
        assertEquals(rfu.getPath(), ConfigUtil.getAutoUpdateRFUFile(host.app));
        assertEquals(7, ConfigUtil.getRingControlRevision(host.app));
    }
}
