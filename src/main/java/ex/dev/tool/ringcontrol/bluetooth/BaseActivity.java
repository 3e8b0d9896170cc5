package ex.dev.tool.ringcontrol.bluetooth;

import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ex.dev.tool.ringcontrol.RingApplication;

/**
 * Base of every screen: the application, toasts from any thread, the location check and the
 * action bar.
 */
public class BaseActivity extends AppCompatActivity {

    public RingApplication getRingApplication() {
        return (RingApplication) getApplication();
    }

    /**
     * Safe to call from worker threads; the toast is shown on the UI thread.
     */
    public void showToast(final String message, final boolean isLong) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), message,
                isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public void showToast(int resId, boolean isLong) {
        showToast(getString(resId), isLong);
    }

    /**
     * Location counts as on for any mode but LOCATION_MODE_OFF.
     */
    protected boolean isLocationEnabled() {
        return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Shows the app's action bar, with the up arrow when isBack is true.
     */
    protected void setCustomActionBar(boolean isBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayHomeAsUpEnabled(isBack);
    }

    /**
     * Subclasses call super.onBackPressed() and then set a result or finish by themselves, so this
     * finishes nothing.
     */
    @Override
    public void onBackPressed() {
    }
}
