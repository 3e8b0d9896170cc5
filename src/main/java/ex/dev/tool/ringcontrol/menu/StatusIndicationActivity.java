/*
 * Shows a legend for one LED colour at a time: picking a colour in the radio group clears the
 * status list and fills it with title and message rows, all taken from string resources. The chain
 * runs from the group listener to selectLed, which maps a button id to a colour constant, then to
 * addLedView, which chooses the rows, and finally to addLinearView, which inflates each row. All
 * of them share mLinearStatus, so initView must set it before any selection arrives.
 */
package ex.dev.tool.ringcontrol.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.bluetooth.BaseActivity;
import ex.dev.tool.ringcontrol.control.ColorRadioButton;
import ex.dev.tool.ringcontrol.control.ColorRadioGroup;

public class StatusIndicationActivity extends BaseActivity {

    private final String TAG = StatusIndicationActivity.class.getSimpleName();

    /**
     * Container for the inflated rows; it is cleared on every colour change and then refilled.
     */
    private LinearLayout mLinearStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_indication);
        // Passing true to setCustomActionBar presumably shows the home button that
        // onOptionsItemSelected handles.
        setCustomActionBar(true);
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        int id = mItem.getItemId();

        // The action-bar home button is treated exactly like the back key, so both paths set
        // RESULT_OK and close the screen.
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(mItem);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    private void initView() {
        ((ColorRadioGroup) findViewById(R.id.led_group)).setOnRadioGroupChangeListener(new ColorRadioGroup.OnRadioGroupChangedListener() {
            @Override
            public void onColorRadioButtonSelected(int id) {
                selectLed(id);
            }
        });
        // The listener is registered and this container is looked up before the red button is
        // checked below, so any selection callback that the check produces finds both ready.
        mLinearStatus = findViewById(R.id.linear_status);

        ((ColorRadioButton) findViewById(R.id.led_red)).setCheckedState();
    }

    /**
     * Maps a radio button id to a colour constant; an id outside these four cases leaves the
     * current rows unchanged.
     */
    private void selectLed(int id) {
        switch(id) {
            case R.id.led_red:
                addLedView(ColorRadioButton.LED_COLOR_RED);
                break;
            case R.id.led_green:
                addLedView(ColorRadioButton.LED_COLOR_GREEN);
                break;
            case R.id.led_blue:
                addLedView(ColorRadioButton.LED_COLOR_BLUE);
                break;
            case R.id.led_none:
                addLedView(ColorRadioButton.LED_COLOR_NONE);
                break;
        }
    }

    // type: 0 = red, 1 = green, 2 = blue, 3 = none
    private void addLedView(int type) {
        // Clearing first makes each selection replace the list rather than add to it, so switching
        // red, then green, shows only the four green rows.
        removeLinearView();
        switch(type) {
            case ColorRadioButton.LED_COLOR_RED:
                addLinearView(R.string.red_no_beep_title, R.string.red_no_beep_msg);
                addLinearView(R.string.red_2_beep_title, R.string.red_2_beep_msg);
                addLinearView(R.string.red_3_beep_low_title, R.string.red_3_beep_low_msg);
                addLinearView(R.string.red_3_beep_high_title, R.string.red_3_beep_high_msg);
                addLinearView(R.string.red_4_beep_high_title, R.string.red_4_beep_high_msg);
                addLinearView(R.string.red_4_beep_high_low_title, R.string.red_4_beep_high_low_msg);
                break;
            case ColorRadioButton.LED_COLOR_GREEN:
                addLinearView(R.string.green_no_beep_title, R.string.green_no_beep_msg);
                addLinearView(R.string.green_1_beep_title, R.string.green_1_beep_msg);
                addLinearView(R.string.green_2_beep_title, R.string.green_2_beep_msg);
                addLinearView(R.string.green_3_beep_title, R.string.green_3_beep_msg);
                break;
            case ColorRadioButton.LED_COLOR_BLUE:
                addLinearView(R.string.blue_no_beep_title, R.string.blue_no_beep_msg);
                break;
            case ColorRadioButton.LED_COLOR_NONE:
                addLinearView(R.string.none_4_beep_title, R.string.none_4_beep_msg);
                break;
        }
    }

    /**
     * Inflates one row, fills in its two strings and appends it at the end, so the order of calls
     * in addLedView is the order shown on screen.
     */
    private void addLinearView(int title, int msg) {

        LayoutInflater layoutInflater = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = layoutInflater.inflate(R.layout.item_led_status, null);

        ((TextView) view.findViewById(R.id.text_status_title)).setText(getString(title));
        ((TextView) view.findViewById(R.id.text_status_msg)).setText(getString(msg));

        mLinearStatus.addView(view);
    }

    private void removeLinearView() {
        mLinearStatus.removeAllViews();
    }
}
