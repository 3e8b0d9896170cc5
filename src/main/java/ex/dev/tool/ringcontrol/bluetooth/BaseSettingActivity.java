package ex.dev.tool.ringcontrol.bluetooth;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the settings screens: a bluetooth screen whose action bar has the up arrow, which acts
 * as back.
 */
public class BaseSettingActivity extends BaseBluetoothActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomActionBar(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
