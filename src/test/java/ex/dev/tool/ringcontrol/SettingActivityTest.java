/*
 * Checks the settings list of a connected ring. Each row must start its own screen, with both
 * update rows going to the update manager and the config row also setting extra_request_json. The
 * reset test first moves the beep volume, the ring name and the cached system item away from their
 * defaults. It then confirms the reset dialog and expects the defaults back, the cache emptied and
 * the screen finishing.
 */
package ex.dev.tool.ringcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.entity.SystemEntity;
import ex.dev.tool.ringcontrol.scannersettings.bluetooth.BluetoothActivity;
import ex.dev.tool.ringcontrol.scannersettings.notification.NotificationActivity;
import ex.dev.tool.ringcontrol.scannersettings.symbologies.SymbologiesListActivity;
import ex.dev.tool.ringcontrol.scannersettings.system.SystemActivity;
import ex.dev.tool.ringcontrol.wedge.WedgeSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 17 and 23: the settings list (behind the admin gate, so started directly) and its factory
 * reset row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);

    @Test
    public void eachRowOpensItsScreen() {
        SettingActivity settings = host.connectedScreen(SettingActivity.class).get();
        // Each pair links a row's view id to the activity it must start; the update manager
        // appears twice, once for firmware and once for config.
        Object[][] rows = {{R.id.linear_symbol_settings, SymbologiesListActivity.class},
                {R.id.linear_system_settings, SystemActivity.class}, {R.id.linear_bluetooth_settings, BluetoothActivity.class},
                {R.id.linear_notification_settings, NotificationActivity.class},
                {R.id.linear_wedge_settings, WedgeSettingsActivity.class}, {R.id.linear_set_alias, SetAliasActivity.class},
                {R.id.linear_firmware_update, UpdateManagerActivity.class}, {R.id.linear_config_update, UpdateManagerActivity.class}};
        for (Object[] row : rows) {
            settings.findViewById((int) row[0]).performClick();
            // Reading the next started intent removes it from Robolectric's queue, so each pass of
            // the loop sees only the start caused by its own row.
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        // The config row is clicked again because the loop already took its intent and checked
        // only the class.
        settings.findViewById(R.id.linear_config_update).performClick();
        assertTrue(shadowOf(settings).getNextStartedActivity().getBooleanExtra("extra_request_json", false));
    }

    @Test
    public void factoryResetRestoresTheRingAndClearsTheCache() {
        // Both values differ from the ones expected after the reset (3 and RING_NAME), so the
        // reset must visibly change them.
        ring.setBeepVolume(1);
        ring.setBTDeviceName("PM5-Left");
        SettingActivity settings = host.connectedScreen(SettingActivity.class).get();
        // A non-null cached item, so the null asserted at the end proves the reset cleared it.
        settings.getRingApplication().setSystemItem(new SystemEntity());

        settings.findViewById(R.id.linear_factory_reset).performClick();
        // Lets the click show its confirmation dialog before the latest dialog is fetched.
        RingHost.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingHost.until(() -> !dialog.isShowing());
        // The reset's toast and the screen's finish come after the ring answers, so the looper
        // runs for a further 5000 ms before the checks.
        RingHost.idle(5000);

        assertEquals("Factory Reset success", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ring.getBeepVolume());
        assertEquals(RingHost.RING_NAME, ring.getBTDeviceName());
        assertNull(settings.getRingApplication().getSystemItem());
        assertTrue(settings.isFinishing());
    }
}
