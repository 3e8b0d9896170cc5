/*
 * Opens the status indication screen from the detail screen's menu on a connected ring and checks
 * the LED legend: each LED row's title, background colour and text colour, and the list of
 * meanings that changes with the chosen colour.
 */
package ex.dev.tool.ringcontrol.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.DetailInfoActivity;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusIndicationActivityTest {

    @Test
    public void detailsMenu_opensIt_andEachLedColourListsItsMeanings() {
        DetailInfoActivity detail = new RingHost().connectedScreen(DetailInfoActivity.class).get();
        shadowOf(detail).clickMenuItem(R.id.menu_status_indication);
        StatusIndicationActivity status = RingHost.follow(detail, StatusIndicationActivity.class);
        LinearLayout meanings = status.findViewById(R.id.linear_status);

        // Title, colour and text colour come from the layout (styleable indexes 0, 1, 2).
        TextView blue = status.findViewById(R.id.led_blue).findViewById(R.id.radioText);
        assertEquals(status.getString(R.string.layout_detail_led_blue), blue.getText().toString());
        assertEquals(status.getColor(R.color.Blue), ((ColorDrawable) blue.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, blue.getCurrentTextColor());

        // Before any click the list holds red's six meanings, so red is the colour selected when
        // the screen opens.
        assertEquals(6, meanings.getChildCount());
        assertTrue(RingHost.screen(status).contains(status.getString(R.string.red_2_beep_msg)));

        radio(status, R.id.led_green).performClick();
        // Picking green replaces the list with its four meanings and removes red's.
        assertEquals(4, meanings.getChildCount());
        String screen = RingHost.screen(status);
        assertTrue(screen.contains(status.getString(R.string.green_3_beep_title)));
        assertFalse(screen.contains(status.getString(R.string.red_2_beep_msg)));
        // The LED rows are separate layouts, yet choosing green clears red's radio, so only one
        // colour is checked at a time.
        assertFalse(radio(status, R.id.led_red).isChecked());

        radio(status, R.id.led_none).performClick();
        // The none colour has a single meaning.
        assertEquals(1, meanings.getChildCount());
        assertTrue(RingHost.screen(status).contains(status.getString(R.string.none_4_beep_msg)));
    }

    /**
     * Each LED row includes its own colorRadio, so the search starts from that row's view to reach
     * the right one.
     */
    private static RadioButton radio(StatusIndicationActivity status, int led) {
        return status.findViewById(led).findViewById(R.id.colorRadio);
    }
}
