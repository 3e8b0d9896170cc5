/*
 * Lets the user pick a Bluetooth device and connect to it. The screen shows a two-page pager
 * (pairing, then connect) when a bonded device with a matching address exists, and otherwise shows
 * the pairing fragment alone. Whether the intent carries "EXTRA_LAUNCHER" sets splash or home
 * mode, and the mode decides whether an existing connection or a back press jumps straight to
 * RingControlActivity. Connection states from the parent's getBluetoothStatus are posted on
 * mHandler with a one-second delay, then turned into toasts, a failure dialog, list-update
 * callbacks and navigation. The window is kept at full brightness between onStart and onStop.
 */
package ex.dev.tool.ringcontrol;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import ex.dev.tool.ringcontrol.adapter.ConnectPagerAdapter;
import ex.dev.tool.ringcontrol.adapter.PairingItem;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.bluetooth.OnBluetoothSelectListener;
import ex.dev.tool.ringcontrol.bluetooth.WatchBluetoothActivity;
import ex.dev.tool.ringcontrol.fragment.ConnectFragment;
import ex.dev.tool.ringcontrol.fragment.PairingFragment;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Set;

public class ConnectDeviceActivity extends WatchBluetoothActivity implements OnBluetoothSelectListener {

    private static final String TAG = "ConnectDeviceActivity";
    /**
     * Mode set when the launching intent has "EXTRA_LAUNCHER"; any other intent gives
     * LAUNCHER_HOME, which is also the value before processIntent runs.
     */
    private static final int LAUNCHER_SPLASH = 0; //splash
    private static final int LAUNCHER_HOME = 1; //button

    private ConnectFragment mConnectFragment;
    private PairingFragment mPairingFragment;
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private ConnectPagerAdapter mPagerAdapter;

    private int mLauncherMode = LAUNCHER_HOME;
    /**
     * Holds the failure dialog while it is up, so a second failure does not stack another one; the
     * OK button clears it.
     */
    private AlertDialog mConnectionFailDialog;
    /**
     * Created with the activity, so the delayed status and refresh runnables run on its looper;
     * onDestroy drops all of them.
     */
    private Handler mHandler = new Handler();

    /**
     * Only one listener is kept; a later registration replaces the earlier one.
     */
    private OnUpdateListListener mOnUpdateListListener;

    private ImageView mIndicator_0;
    private ImageView mIndicator_1;

    /**
     * The window's attribute object from onCreate, changed in place and pushed back with
     * setAttributes.
     */
    private WindowManager.LayoutParams mParams;
    /**
     * Brightness before the full override, restored in onStop; onStart always runs first, so it is
     * set before it is read.
     */
    private float mBrightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        mParams = getWindow().getAttributes();
        initView();

        processIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        setMaxScreenBrightness();
    }

    @Override
    protected void onStop() {
        super.onStop();
        setDefaultScreenBrightness();
    }

    @Override
    protected void setScanDelay() {
        super.setScanDelay();
    }

    private void setMaxScreenBrightness() {
        mBrightness = mParams.screenBrightness;
        mParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(mParams);
    }

    private void setDefaultScreenBrightness() {
        mParams.screenBrightness = mBrightness;
        getWindow().setAttributes(mParams);
    }

    public void setOnUpdateListListener(OnUpdateListListener listener) {
        mOnUpdateListListener = listener;
    }

    private void initView() {
        mIndicator_0 = findViewById(R.id.img_indicator_0);
        mIndicator_1 = findViewById(R.id.img_indicator_1);

        // Only the second dot is set here; the first keeps its layout image until a page is
        // selected.
        mIndicator_1.setImageResource(R.drawable.default_dot);

        mPairingFragment = PairingFragment.newInstance();
        mConnectFragment = ConnectFragment.newInstance();

        // Insertion order fixes the pager pages: index 0 is pairing and index 1 is connect, which
        // onPageSelected relies on.
        mFragmentList.add(mPairingFragment);
        mFragmentList.add(mConnectFragment);

        // Only the connect fragment reports item clicks and long clicks to this activity.
        mConnectFragment.setBluetoothSelectListener(this);

        mViewPager = findViewById(R.id.viewpager_connect);
        mPagerAdapter = new ConnectPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "Accept Thread start");
        // Restarted on every resume, not just on creation.
        mRingManager.acceptStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any "Connecting..." progress when the screen leaves the foreground.
        hideProgress();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance re-runs the mode and layout decision for the new intent.
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        // Only the presence of the extra counts; its value is ignored.
        if (intent.hasExtra("EXTRA_LAUNCHER")) {
            mLauncherMode = LAUNCHER_SPLASH;
        } else {
            mLauncherMode = LAUNCHER_HOME;
        }

        int bluetoothState = getRingApplication().getBluetoothState();
        DebugUtil.Log(TAG, "getBluetoothState() ===== " + getBluetoothState());

        // state 3: connected
        if (bluetoothState == 3 && mLauncherMode == LAUNCHER_SPLASH) {
            // Connected and launched in splash mode: both flags are cleared first, so goHome adds
            // no "welcome" extra.
            PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_APP_FIRST", false);
            PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_NEED_WELCOME", false);
            goHome();
        } else {
            if (!isSupportBondedDevice()) {
                // No matching bonded device: the pager and dots are hidden and the pairing
                // fragment is put alone into the container. commitAllowingStateLoss lets this
                // commit even when state has already been saved, as can happen on the onNewIntent
                // path.
                findViewById(R.id.fragment_connect).setVisibility(View.VISIBLE);
                mViewPager.setVisibility(View.GONE);
                findViewById(R.id.linear_indicator).setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_connect, mPairingFragment).commitAllowingStateLoss();
            } else {
                findViewById(R.id.fragment_connect).setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            }
        }

    }

    private boolean isSupportBondedDevice() {
        // Returns true at the first bonded device whose address contains the fixed fragment
        // anywhere in the string. An empty set or null addresses give false.
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : mPairedDevices) {
            DebugUtil.Log(TAG, "bonded device : " + device.getName() + ", bonded mac = " + device.getAddress());
            if (device.getAddress() != null && device.getAddress().contains("00:19:01")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Either being connected or being in home mode is enough. Otherwise a second press within
        // 2000 ms finishes: for example, a press at 10000 stores 10000 and shows the toast, and a
        // press at 11500 is not past 12000, so finish runs.
        if (getBluetoothState() == 3 | mLauncherMode == LAUNCHER_HOME) {
            PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_NEED_WELCOME", false);
            PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_APP_FIRST", false);
            goHome();
        } else {
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
                showToast("The device is not connected.\nPress the back button again to finish", true);
                return;
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        DebugUtil.Log(TAG, "onDestroy");
        super.onDestroy();
        // A null token removes every pending runnable, so no delayed status handling or list
        // refresh runs after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (mConnectionFailDialog != null && mConnectionFailDialog.isShowing()) {
            mConnectionFailDialog.dismiss();
        }
    }

    private void goHome() {
        Intent i = new Intent(this, RingControlActivity.class);
        // With CLEAR_TOP, an existing RingControlActivity in the task is reused and the activities
        // above it are removed.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The welcome extra depends on the flag: setUpdateConnect sets it to true before a
        // connect, and the connected-splash and back paths clear it first.
        if (PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_NEED_WELCOME"))
            i.putExtra("welcome", true);
        startActivity(i);
        finish();
    }

    private long backKeyPressedTime = 0;

    private void showConnectionFailDialog(String deviceName) {
        DebugUtil.Log(TAG, "showConnectionFailDialog");
        if (mConnectionFailDialog != null && mConnectionFailDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogGStyle);
        dialog.setTitle(R.string.connection_fail_title);
        dialog.setMessage(getString(R.string.connection_fail_message, deviceName));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mConnectionFailDialog = null;
            }
        });
        mConnectionFailDialog = dialog.create();
        // Shown only while the activity is not finishing, so no dialog is attached to a closing
        // window.
        if (!isFinishing()) {
            mConnectionFailDialog.show();
        }
    }

    @Override
    public void getBluetoothStatus(int state, BluetoothDevice device) {
        super.getBluetoothStatus(state, device);
        DebugUtil.Log(TAG, "getBluetoothStatus : " + state + ", device : " + device);

        // States below 3 are ignored and leave any progress showing. Values 3 and up hide it, but
        // only 3, 4 and 5 get handling later.
        if (state < 3) {
            return;
        }

        hideProgress();
        setUpdateConnect(state, device);
    }

    private void setUpdateConnect(final int state, final BluetoothDevice device) {

        // Updates that arrive in the background are dropped, not queued.
        if (!getRingApplication().getAppForeground()) {
            return;
        }

        // State and device are captured as finals and handled one second later on mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugUtil.Log(TAG, "setUpdateConnect state : " + state);
                // 3: connected, 5: connection failed, 4: list changed
                if (state == 3) {
                    onSendUpdateCallback();
                    showToast(device.getName() + "\nconnect to Success", false);
                    DebugUtil.Log(TAG, "setUpdateConnect isBatchStart : " + PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_BATCH_START"));
                    // With the batch-start flag set, the flag is consumed and the user stays on
                    // this screen. Without it, the welcome flag is set and goHome opens
                    // RingControlActivity with the "welcome" extra.
                    if (PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_BATCH_START")) {
                        PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_BATCH_START", false);
                    } else {
                        PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_NEED_WELCOME", true);
                        goHome();
                    }
                } else if (state == 5){
                    showConnectionFailDialog(device.getName());
                    onSendUpdateCallback();
                } else if (state == 4) {
                    onSendUpdateCallback();
                }
            }
        }, 1000);
    }

    @Override
    public void onBluetoothItemClick(final PairingItem item) {
        // Tapping the device that is already connected only shows a toast; no new connect is
        // attempted.
        if (getBluetoothState() == 3 && item.getDevice().equals(mRingManager.getConnectDevice())) {
            showToast(item.getDeviceName() + " is already connected", false);
            return;
        }

        // With Bluetooth off, a toast is shown and no connect is attempted.
        if (!isEnableBT()) {
            showToast("An app wants to turn on Bluetooth!", true);
            return;
        }

        // The progress stays up until a status of 3 or more arrives or the activity pauses.
        showProgress(item.getDeviceName() + "\n" + "Connecting...");
        mRingManager.connect(item.getDevice());

    }

    @Override
    public void onBluetoothItemLongClick(PairingItem item) {
        showRemoveDeviceDialog(item);
    }

    private void showRemoveDeviceDialog(final PairingItem item) {
        DebugUtil.Log(TAG, "showRemoveDeviceDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogGStyle);
        builder.setTitle("Forget device?");
        builder.setMessage("Your phone will no longer be paired with " + item.getDeviceName());

        builder.setPositiveButton("FORGET DEVICE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // An active connection is stopped before its bond is removed.
                if (item.isConnected()) {
                    BaseBluetoothActivity.mRingManager.stop();
                }
                removeBond(item);
                // Refreshes the list 2000 ms later, giving the bond removal time to take effect.
                mHandler.postDelayed(updateRunnable, 2000);
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Does the same as onSendUpdateCallback, wrapped as a Runnable so it can be posted with a
     * delay.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOnUpdateListListener != null) {
                mOnUpdateListListener.onUpdate();
            }
        }
    };

    // BluetoothDevice.removeBond() is hidden, so it is called through reflection
    private void removeBond(final PairingItem item) {
        // Any lookup or invocation failure is caught and printed; the user gets no feedback, and
        // the delayed refresh still runs.
        try {
            item.getDevice().getClass().getMethod("removeBond", (Class[]) null).invoke(item.getDevice(), (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSendUpdateCallback() {
        if (mOnUpdateListListener != null) {
            mOnUpdateListListener.onUpdate();
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Maps the page index to the dots: 0 selects the first dot and 1 the second; other
            // indices change nothing.
            if (i == 0) {
                mIndicator_0.setImageResource(R.drawable.selected_dot);
                mIndicator_1.setImageResource(R.drawable.default_dot);
            } else if (i == 1) {
                mIndicator_0.setImageResource(R.drawable.default_dot);
                mIndicator_1.setImageResource(R.drawable.selected_dot);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Fired after a connect, a failed connect, a list-change state, and 2 s after forgetting a
     * device.
     */
    public interface OnUpdateListListener {
        void onUpdate();
    }

}
