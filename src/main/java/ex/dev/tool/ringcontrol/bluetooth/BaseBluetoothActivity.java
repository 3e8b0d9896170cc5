/*
 * Gives every ring screen one place for the shared ring objects, the bound RingService and the
 * dialogs they all use. onCreate fills the two static fields on first use and starts an
 * asynchronous bind. mRingService stays null until the connection arrives, and the callback object
 * registered then posts events to overridable methods that subclasses extend. The progress dialog
 * is built on the first showProgress and reused: setMessage, setVisibleButton and hideProgress act
 * on that one instance, and all four post to the UI thread so worker threads may call them. The
 * battery, password and info helpers are called directly by subclasses.
 */
package ex.dev.tool.ringcontrol.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ex.dev.sdk.ring.BatteryInfo;
import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.BuildConfig;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Dispatcher;
import ex.dev.tool.ringcontrol.constant.RingConstant;
import ex.dev.tool.ringcontrol.menu.StatusIndicationActivity;
import ex.dev.tool.ringcontrol.menu.barcode.SpecialBarcodeActivity;
import ex.dev.tool.ringcontrol.service.RingService;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.cryption.CryptUtil;

/**
 * Base of the screens that talk to the ring. It binds RingService and hands its status, fail and
 * scan delay callbacks to getBluetoothStatus, onBluetoothFail and setScanDelay on the UI thread.
 * It also holds the shared RingManager and Dispatcher and the progress dialog.
 */
public class BaseBluetoothActivity extends BaseActivity {
    /**
     * Per-instance tag, so every subclass logs under this same name.
     */
    private final String TAG = "BaseBluetoothActivity";

    /**
     * Static, so every subclass instance shares one RingManager and one Dispatcher; the first
     * onCreate creates them and nothing here clears them.
     */
    public static RingManager mRingManager;
    public static Dispatcher mDispatcher;

    /**
     * Null on a device without Bluetooth, which is why isEnableBT checks it before isEnabled.
     */
    protected BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until onServiceConnected runs, which is after onCreate returns, and null again after
     * onServiceDisconnected, so each use needs a null check, as onDestroy does.
     */
    protected RingService mRingService;

    /**
     * Built once by showProgress and then reused; mProgressMessage is its text view, kept so the
     * text can change without rebuilding the dialog.
     */
    private AlertDialog mProgressDialog;
    private TextView mProgressMessage;

    /**
     * Only status, fail and scan delay reach this class, each through runOnUiThread so overrides
     * can touch views; the receiver, batch, barcode, log and low-status callbacks are ignored
     * here.
     */
    private RingService.IRingServiceCallback mServiceCallback = new RingService.IRingServiceCallback() {
        @Override
        public void cbBluetoothStatus(int iResult, BluetoothDevice bluetoothDevice) {
            runOnUiThread(() -> getBluetoothStatus(iResult, bluetoothDevice));
        }

        @Override
        public void cbBluetoothFail() {
            runOnUiThread(() -> onBluetoothFail());
        }

        @Override
        public void cbScanDelay() {
            runOnUiThread(() -> setScanDelay());
        }

        @Override
        public void cbBluetoothReceiver(Intent intent) {
        }

        @Override
        public void cbBatchData(byte[] data, int iLength, int iRemaining) {
        }

        @Override
        public void cbBarcodeData(byte[] data, int iLength) {
        }

        @Override
        public void cbLogData(String message, int iLength) {
        }

        @Override
        public void cbLogDataEnd() {
        }

        @Override
        public void cbLowStatus(int iType, int iLevel) {
        }
    };

    /**
     * Registers the callback as soon as the binder arrives, and on disconnect unregisters it
     * before dropping the reference.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRingService = ((RingService.RingServiceBinder) service).getService();
            mRingService.registerServiceCallback(mServiceCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRingService.unregisterServiceCallback(mServiceCallback);
            mRingService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mRingManager == null) mRingManager = RingManager.getInstance(getApplicationContext());
        if (mDispatcher == null) mDispatcher = new Dispatcher();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // BIND_AUTO_CREATE starts the service if it is not running; the call returns at once and
        // the binder arrives later through mServiceConnection.
        bindService(new Intent(this, RingService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy runs on the UI thread, so runOnUiThread runs the dismiss at once, before the
        // window goes away.
        hideProgress();
        // Unregistering before unbinding stops the service from calling into this activity;
        // mRingService is still null if the bind never completed.
        if (mRingService != null) mRingService.unregisterServiceCallback(mServiceCallback);
        unbindService(mServiceConnection);
    }

    /**
     * 2 : connecting, 3 : connected, 4 : disconnected, 5 : connection failed.
     */
    public void getBluetoothStatus(int state, BluetoothDevice device) {
        // Only logs here; subclasses override it to act on the state codes.
        DebugUtil.Log(TAG, "getBluetoothStatus : " + state + ", device : " + device);
    }

    public void onBluetoothFail() {
        // Overrides that keep the super call still close a spinner left from the failed operation.
        hideProgress();
    }

    /**
     * Empty hook for subclasses that react to cbScanDelay.
     */
    protected void setScanDelay() {
    }

    public int getBluetoothState() {
        // The state lives in RingApplication, so every screen reads and writes the same value.
        return RingApplication.getBluetoothState();
    }

    public void setBluetoothState(int state) {
        RingApplication.setBluetoothStatus(state);
    }

    public boolean isEnableBT() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Removes the bond of the connected ring. BluetoothDevice.removeBond() is hidden, so it is
     * called through reflection.
     */
    public void removeBond() {
        BluetoothDevice device = mRingManager.getConnectDevice();
        // With no connected ring there is nothing to unbond, so it returns quietly.
        if (device == null) return;
        try {
            // Any reflection failure, such as a missing method or one that throws, is caught and
            // only printed, so the caller cannot tell whether the bond was removed.
            device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no focused view there is no window token, so the keyboard is left as it is.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProgress(String message) {
        showProgress(message, true);
    }

    /**
     * Safe to call from worker threads. A dialog already showing only takes the new message.
     */
    public void showProgress(final String message, final boolean cancelable) {
        runOnUiThread(() -> {
            // A finishing activity cannot show a new window, so the call is dropped.
            if (isFinishing()) return;
            if (mProgressDialog == null) {
                LinearLayout layout = new LinearLayout(this);
                // 24 dp converted to pixels: at density 2.0 this is 48 px on each side.
                int padding = (int) (24 * getResources().getDisplayMetrics().density);
                layout.setPadding(padding, padding, padding, padding);
                layout.addView(new ProgressBar(this));
                mProgressMessage = new TextView(this);
                mProgressMessage.setPadding(padding, 0, 0, 0);
                layout.addView(mProgressMessage);
                // The OK button has no listener, so a tap only dismisses the dialog; it starts
                // hidden and setVisibleButton reveals it.
                mProgressDialog = new AlertDialog.Builder(this).setView(layout)
                        .setPositiveButton(R.string.ok, null).create();
            }
            mProgressMessage.setText(message);
            // Applied on every call, so a non-cancelable call locks a dialog that an earlier call
            // left cancelable.
            mProgressDialog.setCancelable(cancelable);
            if (!mProgressDialog.isShowing()) mProgressDialog.show();
            // The button exists only after the dialog has been shown, so it is hidden after show;
            // every call hides it again, undoing an earlier setVisibleButton.
            mProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        });
    }

    public void hideProgress() {
        runOnUiThread(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        });
    }

    /**
     * Changes the message of the progress dialog showing.
     */
    public void setMessage(final String message) {
        runOnUiThread(() -> {
            // Before the first showProgress there is no text view, and the message is dropped.
            if (mProgressMessage != null) mProgressMessage.setText(message);
        });
    }

    /**
     * Shows the OK button of the progress dialog, so the user closes it when the work is done.
     */
    public void setVisibleButton() {
        runOnUiThread(() -> {
            // A dismissed dialog is left alone; the next showProgress hides the button again
            // anyway.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
            }
        });
    }

    public void showBluetoothFailed(DialogInterface.OnClickListener listener) {
        // Both steps are posted to the UI thread in this order, so the spinner is gone before the
        // alert appears.
        hideProgress();
        runOnUiThread(() -> {
            if (isFinishing()) return;
            // Not cancelable, so OK, which runs the given listener, is the only way to close it.
            new AlertDialog.Builder(this, R.style.AlertDialogGStyle)
                    .setMessage("Bluetooth communication with " + RingApplication.getSupportDeviceName() + " has failed.")
                    .setPositiveButton(R.string.ok, listener)
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * An update may start with the battery at 20% or more and not below 0°C (temperature in 0.1 K),
     * or at any level while charging.
     */
    public boolean canUpdateBatteryInfo(BatteryInfo batteryInfo) {
        // Integer division truncates toward zero: 2981 gives (2981 - 2731) / 10 = 25, and 2725
        // gives -6 / 10 = 0, so readings just under 0 °C count as 0.
        int celTemp = (batteryInfo.getTemperature() - 2731) / 10;
        if (batteryInfo.getLevel() >= RingConstant.BATTERY_LEVEL_LIMIT && celTemp >= RingConstant.BATTERY_TEMP_LIMIT) {
            return true;
        }
        // When the level or temperature test fails, charging alone allows the update; level 10
        // while charging returns true.
        return batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING;
    }

    public void showWarningUpdate() {
        // Not posted through runOnUiThread, so it must be called from the UI thread.
        new AlertDialog.Builder(this, R.style.AlertDialogGStyle)
                .setMessage(R.string.toast_battery_cannot_update)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Asks the same admin password as the settings: the config's admin_password when it is an
     * encrypted one, else RingConstant.DEFAULT_ADMIN_PW.
     */
    public void showSpecialBarcodePasswordDialog() {
        // The password is read once, when the dialog is built; a config change while the dialog is
        // open is not seen.
        String password = getRingApplication().getRingControlCfgEntity().getRingControlEntity().getAdmin_password();
        // A null or non-decryptable stored value falls back to the default, so there is always a
        // password to compare with.
        if (password == null || !CryptUtil.checkDecryption(password)) password = RingConstant.DEFAULT_ADMIN_PW;
        final String decryptedPassword = CryptUtil.getDecryptionResult(this, password);

        LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_password, null);
        final EditText editText = layout.findViewById(R.id.editPassword);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogGStyle).setView(layout)
                .setPositiveButton("OK", null).setNegativeButton("Cancel", null).create();
        // The click listener replaces the default one once the dialog shows, so a wrong entry
        // keeps the dialog open instead of dismissing it.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String input = editText.getText().toString();
            if (input.isEmpty()) {
                showToast("Input the password", true);
            } else if (input.equalsIgnoreCase(decryptedPassword)) {
                dialog.dismiss();
                // The dialog closes only on a match, ignoring case, and the special barcode screen
                // then opens.
                startActivity(new Intent(getApplicationContext(), SpecialBarcodeActivity.class));
            } else {
                showToast("Incorrect password", true);
                editText.setText("");
            }
        }));
        dialog.show();
    }

    public void showStatusIndication() {
        startActivity(new Intent(getApplicationContext(), StatusIndicationActivity.class));
    }

    public void showInfo() {
        new AlertDialog.Builder(this, R.style.AlertDialogGStyle)
                .setTitle(getRingApplication().getApplicationLabel())
                .setMessage("Version " + BuildConfig.VERSION_NAME)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
