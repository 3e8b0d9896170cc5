/*
 * Tests the update manager, reached by clicking a Settings row of a connected ring. The open
 * helper follows the row into the manager, and apply clicks Apply and waits for the battery
 * query's progress dialog to close. A firmware update must pick the RFU through the file picker
 * and then start the update dialog with that path. A config update must start the dialog, which
 * reports a missing file or succeeds even when the digimarc section, or the symbologies and
 * bluetooth sections, are cut from the config. Low battery, a missing RFU and a stopped ring each
 * refuse the update.
 */
package ex.dev.tool.ringcontrol;

import static ex.dev.tool.ringcontrol.dialog.DialogUpdateFirmwareTest.text;
import static ex.dev.tool.ringcontrol.dialog.DialogUpdateFirmwareTest.untilEnded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.dialog.DialogUpdateFirmware;
import ex.dev.tool.ringcontrol.util.SilentUpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The update manager, opened from the Settings rows "firmware update" and "config update" (Settings
 * itself started directly, past its admin gate).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerActivityTest {
    private final RingHost host = new RingHost();

    /**
     * Settings is built with the ring connected; the clicked row's intent is then followed into
     * the update manager it started.
     */
    private UpdateManagerActivity open(int row) {
        SettingActivity settings = host.connectedScreen(SettingActivity.class).get();
        settings.findViewById(row).performClick();
        return RingHost.follow(settings, UpdateManagerActivity.class);
    }

    /** Taps Apply and waits for the battery answer of the ring. */
    private static void apply(UpdateManagerActivity manager) throws InterruptedException {
        manager.findViewById(R.id.btn_apply_now).performClick();
        // The latest dialog right after the click is the progress shown while the battery answer
        // is awaited; the wait gives it up to 5000 ms to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        RingHost.until(() -> !progress.isShowing(), 5000);
    }

    /** Opens Config update, taps Apply and waits for the update dialog to end. */
    private DialogUpdateFirmware applyConfigUpdate(long millis) throws InterruptedException {
        UpdateManagerActivity manager = open(R.id.linear_config_update);
        apply(manager);
        DialogUpdateFirmware dialog = RingHost.follow(manager, DialogUpdateFirmware.class);
        // The caller's millis bounds how long the update may run before its close button shows.
        untilEnded(dialog, millis);
        return dialog;
    }

    @Test
    public void firmwareUpdateLoadsRfuFileAndStartsUpdate() throws Exception {
        // a config without rfu_path, loaded when the ring connects
        RingHost.writeConfig("\"result_type\": 2");
        // The file holds "PM5_2.0.0_app", the same content the update dialog test flashes to get
        // firmware 2.0.0.
        File rfu = RingHost.writeRfu("ring.rfu", "PM5_2.0.0_app");
        // location on, as the splash leaves it
        Settings.Secure.putInt(host.app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        UpdateManagerActivity manager = open(R.id.linear_firmware_update);

        manager.findViewById(R.id.btn_rfu_load).performClick();
        // The picker is started for a result; its intent is reused below to build the picker and
        // to deliver the picker's answer.
        Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        // The file list is the first child of the picker's content view; only the one RFU written
        // above is listed.
        ListView files = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, files.getCount());
        assertEquals("ring.rfu", files.getItemAtPosition(0));
        shadowOf(files).performItemClick(0);
        // The picker's own result code and intent are handed back to the manager, as Android would
        // do when the picker finishes.
        shadowOf(manager).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("ring.rfu", ((TextView) manager.findViewById(R.id.text_rfu_select_file)).getText().toString());

        apply(manager);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This intent is started only after the confirmation dialog that follows the battery check
        // is accepted.
        Intent update = shadowOf(manager).getNextStartedActivity();
        assertEquals(DialogUpdateFirmware.class.getName(), update.getComponent().getClassName());
        assertEquals(rfu.getPath(), update.getStringExtra(DialogUpdateFirmware.EXTRA_RFU_PATH));
        // The firmware row sends no config, so its JSON path is the SKIP marker.
        assertEquals(SilentUpdateUtil.SKIP, update.getStringExtra(DialogUpdateFirmware.EXTRA_JSON_PATH));
    }

    @Test
    public void configUpdateWithoutConfigFileShowsFileNotFound() throws Exception {
        // No config has been written, so the dialog reports the file missing at RingControl.json
        // in the host folder.
        DialogUpdateFirmware dialog = applyConfigUpdate(5000);
        assertEquals("File not found", text(dialog, R.id.text_config_state));
        assertEquals(new File(RingHost.folder(), "RingControl.json").getPath() + " file does not exist!",
                text(dialog, R.id.text_update_result));
    }

    @Test
    public void configWithoutDigimarcEndsInSuccess() throws Exception {
        File json = RingHost.writeConfig("\"result_type\": 2");
        // The written digimarc entry is cut out, and the assertFalse below proves the replace
        // matched rather than leaving the file unchanged.
        String withoutDigimarc = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)
                .replace(",\n\t\t\"digimarc\": {\"id\": \"x\", \"enable\": 0, \"max\": 20}", "");
        assertFalse(withoutDigimarc.contains("digimarc"));
        Files.write(json.toPath(), withoutDigimarc.getBytes(StandardCharsets.UTF_8));
        DialogUpdateFirmware dialog = applyConfigUpdate(10000);

        assertEquals("Success", text(dialog, R.id.text_config_state));
        RingManager ring = RingManager.getInstance(host.app);
        // Revision 7, beep volume 1 and symbology 6 with max 20 show that the rest of the config
        // was applied without the cut section.
        assertEquals(7, ring.getConfigRevision());
        assertEquals(1, ring.getBeepVolume());
        assertEquals(20, ring.getScanSymbologySetting(6).getMax());
        assertEquals(0, ring.getScanSymbologySetting(56).getMax());
    }

    @Test
    public void configWithoutSymbologiesOrBluetoothEndsInSuccess() throws Exception {
        File json = RingHost.writeConfig("\"result_type\": 2");
        String full = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
        // the two last sections cut off
        Files.write(json.toPath(), (full.substring(0, full.indexOf(",\n\t\"symbologies\"")) + "\n}\n")
                .getBytes(StandardCharsets.UTF_8));
        DialogUpdateFirmware dialog = applyConfigUpdate(10000);

        assertEquals("Success", text(dialog, R.id.text_config_state));
        RingManager ring = RingManager.getInstance(host.app);
        assertEquals(7, ring.getConfigRevision());
        assertEquals(600, ring.getSysSleepTimeout());
        // Power class 2, against the 1 that a full config gives in the update dialog test, shows
        // the bluetooth section was not applied.
        assertEquals(2, ring.getBTPowerClass());
    }

    @Test
    public void lowBatteryRefusesTheUpdate() throws Exception {
        UpdateManagerActivity manager = open(R.id.linear_config_update);
        // The warning is set before Apply, so the battery answer that Apply waits for refuses the
        // update.
        RingManager.getInstance(host.app).warn(5, 1);
        apply(manager);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.app.getString(R.string.toast_battery_cannot_update),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // A refusal starts no update dialog.
        assertNull(shadowOf(manager).getNextStartedActivity());
    }

    @Test
    public void applyNeedsAFileAndTheRing() throws Exception {
        UpdateManagerActivity firmware = open(R.id.linear_firmware_update);
        // No RFU has been picked, so Apply on the firmware screen only shows the select-file
        // toast.
        firmware.findViewById(R.id.btn_apply_now).performClick();
        RingHost.idle(100);
        assertEquals(host.app.getString(R.string.select_rfu), ShadowToast.getTextOfLatestToast());

        RingManager.getInstance(host.app).stop();
        RingHost.idle(100);
        // With the ring stopped, the config screen is built directly rather than through Settings,
        // which is opened only while connected.
        UpdateManagerActivity config = Robolectric.buildActivity(UpdateManagerActivity.class).setup().get();
        config.findViewById(R.id.btn_apply_now).performClick();
        RingHost.idle(100);
        assertEquals("Bluetooth is disconnected", ShadowToast.getTextOfLatestToast());
        // Neither refusal may start the update dialog.
        assertNull(shadowOf(firmware).getNextStartedActivity());
        assertNull(shadowOf(config).getNextStartedActivity());
    }
}
