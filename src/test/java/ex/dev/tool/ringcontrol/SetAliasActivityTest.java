/*
 * Drives the rename screen of a connected ring under Robolectric. The setup opens the home screen
 * first so that the supported device name is known, then builds the rename screen and waits for
 * its name field to fill. The tests check the shown serial and name, a rename by the edit button
 * and by Enter, and that a typed name lacking the device prefix is put back: to the ring's name
 * when it was read, and to the bare prefix when the ring stopped before the screen opened.
 */
package ex.dev.tool.ringcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import ex.dev.sdk.ring.RingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 18: renaming the ring. The name must start with the supported device name ("PM5" for the
 * ring PM5-0001).
 */
@RunWith(RobolectricTestRunner.class)
public class SetAliasActivityTest {
    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);
    private SetAliasActivity alias;
    private EditText name;

    @Before
    public void open() {
        // The way here leads through the home screen, which reads the ring's name.
        host.connectedScreen(RingControlActivity.class);
        // The rename screen is built only after this name is set, since the prefix that typed
        // names are checked against comes from it.
        RingHost.until(() -> RingApplication.getSupportDeviceName() != null);
        alias = Robolectric.buildActivity(SetAliasActivity.class).setup().get();
        name = alias.findViewById(R.id.edit_alias);
        // An empty field means the ring's name has not arrived yet, so each test starts from
        // "PM5-0001" in the field.
        RingHost.until(() -> name.length() > 0);
    }

    @Test
    public void showsTheRingAndRenamesIt() {
        String screen = RingHost.screen(alias);
        assertTrue(screen, screen.contains("PM5 Information\nSerial number\nSN0000000001\nName\nPM5-0001\n"));

        name.setText("PM5-Left");
        alias.findViewById(R.id.img_edit).performClick();
        // The toast marks the end of the rename round trip, so the ring's name is read only after
        // it.
        RingHost.until(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("Success rename device : PM5-Left", ShadowToast.getTextOfLatestToast());
        assertEquals("PM5-Left", ring.getBTDeviceName());
    }

    @Test
    public void aNameWithoutTheDeviceNameIsPutBack() {
        name.setText("Left");
        // No button is pressed: the check runs on the text change itself, and the put-back toast
        // appears once the looper has run.
        RingHost.idle(100);

        assertEquals("It should start with the name PM5", ShadowToast.getTextOfLatestToast());
        assertEquals(RingHost.RING_NAME, name.getText().toString());
    }

    @Test
    public void aNameWithoutTheDeviceNameAfterAFailedReadIsPutBack() {
        // The ring stops before the screen opens, so no name is read and the put-back falls to the
        // prefix alone, "PM5".
        ring.stop();
        RingHost.idle(100);
        SetAliasActivity unread = Robolectric.buildActivity(SetAliasActivity.class).setup().get();
        EditText field = unread.findViewById(R.id.edit_alias);
        RingHost.idle(100);
        field.setText("Left");

        assertEquals("PM5", field.getText().toString());
    }

    @Test
    public void enterSendsTheName() {
        name.getText().append("L");
        // The appended newline acts as Enter: the sent name is "PM5-0001" plus "L", and the field
        // holds the same value without the newline.
        name.getText().append("\n");
        RingHost.until(() -> ShadowToast.shownToastCount() > 0);

        assertEquals("PM5-0001L", ring.getBTDeviceName());
        assertEquals("PM5-0001L", name.getText().toString());
    }
}
