/*
 * Robolectric tests of the wedge settings screen, which is opened by tapping its row on
 * SettingActivity. Each test changes spinners or intent dialogs, finishes the screen, and then
 * reads the result back from one of three places: the reopened screen, the stored preferences or
 * config, or the broadcast the app sends after the ring stub's scan(). Every spinner change is
 * followed by RingHost.idle before anything is read.
 */
package ex.dev.tool.ringcontrol.wedge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.SettingActivity;
import ex.dev.tool.ringcontrol.util.ConfigUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WedgeSettingsActivityTest {

    /** Opens the wedge settings from their row on the settings screen. */
    private static WedgeSettingsActivity open(SettingActivity settings) {
        // RingHost.follow returns the wedge activity that this click started, and the wait runs
        // before any test reads that activity.
        settings.findViewById(R.id.linear_wedge_settings).performClick();
        WedgeSettingsActivity wedge = RingHost.follow(settings, WedgeSettingsActivity.class);
        RingHost.idle(100);
        return wedge;
    }

    /**
     * Every setting row holds its own view with id spinnerItem, so the search starts at the row.
     * Looking up spinnerItem on the whole screen would find only one of them.
     */
    private static Spinner spinner(WedgeSettingsActivity wedge, int row) {
        return wedge.findViewById(row).findViewById(R.id.spinnerItem);
    }

    /** Taps an intent row and, if its dialog opens, types the text and taps OK. */
    private static AlertDialog edit(WedgeSettingsActivity wedge, int row, String text) {
        // Clearing the record first makes getLatestDialog return null when the tap opens no
        // dialog, rather than a dialog left over from an earlier edit. The assertNull in the last
        // test depends on this.
        ShadowDialog.reset();
        wedge.findViewById(row).performClick();
        RingHost.idle(10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // When no dialog opens, nothing is typed and null goes back to the caller. Otherwise the
        // dialog's own view is taken to be the EditText.
        if (dialog != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return dialog;
    }

    /**
     * "Grüß" in ISO-8859-1 is the four bytes 47 72 FC DF, which do not read back as "Grüß" under
     * UTF-8. So the last check passes only if the chosen charset is applied to the broadcast,
     * under the extra name typed into the decode row.
     */
    @Test
    public void broadcastWithAnEditedExtra_isKept_andTheScanIsSentUnderIt() {
        RingHost host = new RingHost();
        SettingActivity settings = host.connectedScreen(SettingActivity.class).get();
        WedgeSettingsActivity wedge = open(settings);
        assertEquals("Clipboard and paste", spinner(wedge, R.id.wedge_mode_spinner).getSelectedItem());

        spinner(wedge, R.id.wedge_mode_spinner).setSelection(3);
        spinner(wedge, R.id.charset_spinner).setSelection(2);
        RingHost.idle(100);
        edit(wedge, R.id.linear_custom_intent_decode, "text");
        // Reopening from the same settings screen shows what the screen kept, not what the old
        // views still held.
        wedge.finish();

        wedge = open(settings);
        assertEquals("Broadcast intent", spinner(wedge, R.id.wedge_mode_spinner).getSelectedItem());
        assertEquals("ISO-8859-1", spinner(wedge, R.id.charset_spinner).getSelectedItem());
        assertEquals("text", PreferenceUtil.getInstance(host.app).getStringPreference("INTENT_DECODE"));

        RingManager.getInstance(host.app).scan("Gr\u00fc\u00df".getBytes(StandardCharsets.ISO_8859_1));
        RingHost.idle(100);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        assertEquals("Gr\u00fc\u00df", sent.get(sent.size() - 1).getStringExtra("text"));
    }

    /**
     * The typed "source" becomes the extra name for the event source. After the config load,
     * "dev.scanner.ring" must still arrive under that name.
     */
    @Test
    public void editedEventSource_isKeptWhenAConfigFileIsLoaded() throws Exception {
        RingHost host = new RingHost();
        WedgeSettingsActivity wedge = open(host.connectedScreen(SettingActivity.class).get());
        spinner(wedge, R.id.wedge_mode_spinner).setSelection(3);
        RingHost.idle(100);
        edit(wedge, R.id.linear_custom_intent_event_source, "source");
        wedge.finish();

        // a RingControl.json without wedge settings, loaded as the start or a connect loads it
        RingHost.writeConfig();
        ((RingApplication) host.app).setRingControlCfgEntity(ConfigUtil.getRingControlJsonFile(host.app));
        RingManager.getInstance(host.app).scan("ABC123".getBytes(StandardCharsets.UTF_8));
        RingHost.idle(100);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        assertEquals("dev.scanner.ring", sent.get(sent.size() - 1).getStringExtra("source"));
    }

    /**
     * RESULT_TYPE stores the spinner position itself: position 4, "Clipboard and Ctrl+V", is saved
     * as 4.
     */
    @Test
    public void lastType_isKeptWhenTheScreenOpensAgain() {
        RingHost host = new RingHost();
        SettingActivity settings = host.connectedScreen(SettingActivity.class).get();
        WedgeSettingsActivity wedge = open(settings);
        spinner(wedge, R.id.wedge_mode_spinner).setSelection(4);
        RingHost.idle(100);
        wedge.finish();

        wedge = open(settings);
        assertEquals("Clipboard and Ctrl+V", spinner(wedge, R.id.wedge_mode_spinner).getSelectedItem());
        assertEquals(4, PreferenceUtil.getInstance(host.app).getIntPreference("RESULT_TYPE", 0));
    }

    /**
     * Before Broadcast intent is chosen, the action row opens no dialog, so "my.app.SCAN" is never
     * applied. After the switch, an empty action keeps "device.scanner.EVENT", while an empty
     * category is stored as "".
     */
    @Test
    public void intentDialogs_openOnlyForBroadcast_andOnlyTheCategoryMayBeCleared() {
        RingHost host = new RingHost();
        WedgeSettingsActivity wedge = open(host.connectedScreen(SettingActivity.class).get());
        assertNull(edit(wedge, R.id.linear_custom_intent_action, "my.app.SCAN"));

        spinner(wedge, R.id.wedge_mode_spinner).setSelection(3);
        RingHost.idle(100);
        edit(wedge, R.id.linear_custom_intent_action, "");
        edit(wedge, R.id.linear_custom_intent_category, "");
        RingApplication app = (RingApplication) host.app;
        assertEquals("device.scanner.EVENT", app.getRingControlCfgEntity().getRingControlEntity().getIntent_action());
        assertEquals("", app.getRingControlCfgEntity().getRingControlEntity().getIntent_category());
    }
}
