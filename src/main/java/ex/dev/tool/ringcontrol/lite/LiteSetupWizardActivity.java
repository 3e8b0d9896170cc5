/*
 * Runs a pairing wizard that shows one of three pairing screens in the wizard container and moves
 * on to the main screen once the base activity reports a Bluetooth connection. The starting point
 * comes from the stored SCAN_BARCODE preference. A non-empty value jumps straight to the
 * scan-to-pair screen; otherwise an NFC check chooses manual host MAC entry, tap-to-pair, or a
 * trip to NFC settings. Bluetooth status callbacks set the next step and post message 16 to a
 * handler, which re-runs the step dispatcher from the message queue. The current step is kept in a
 * static field, so it outlives a single activity instance.
 */
package ex.dev.tool.ringcontrol.lite;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.lite.fragment.HostMACFragment;
import ex.dev.tool.ringcontrol.lite.fragment.SPPTap2PairFragment;
import ex.dev.tool.ringcontrol.lite.fragment.Scan2PairFragment;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

public class LiteSetupWizardActivity extends BaseBluetoothActivity {
    private final String TAG = LiteSetupWizardActivity.class.getSimpleName();

    private FragmentManager mFragmentManager;
    /**
     * Request code that lets onActivityResult recognise the return from the NFC settings screen.
     */
    private final int REQUEST_NFC_SETTING = 1;

    public enum LiteWizardSteps {
        STEP_NOT_INIT,
        STEP_HOST_MAC,
        STEP_SPP_BARCODE_TAP2PAIR,
        STEP_SCAN2PAIR,
        STEP_HOME
    }

    /**
     * Static, so the step is shared by every instance and kept when the activity is recreated;
     * onCreate only logs it on restore and does not reassign it.
     */
    private static LiteWizardSteps mWizardStep;
    /**
     * Time of the last back press that showed the exit warning; zero means the first press always
     * lands outside the window.
     */
    private long backKeyPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lite_setup_wizard);

        mFragmentManager = getSupportFragmentManager();

        setCustomActionBar(false);

        // resume purpose
        if (savedInstanceState != null) {
            // On restore the fragment manager brings back the previously shown fragment, so no
            // step is dispatched again.
            DebugUtil.Log(TAG, "mWizardStep : " + mWizardStep);
            return;
        }

        // A non-empty stored barcode address skips NFC detection entirely and goes straight to the
        // scan-to-pair screen.
        if (PreferenceUtil.getInstance(LiteSetupWizardActivity.this).
                getStringPreference("SCAN_BARCODE") != null &&
                !PreferenceUtil.getInstance(LiteSetupWizardActivity.this).
                        getStringPreference("SCAN_BARCODE").isEmpty()) {
            mWizardStep = LiteWizardSteps.STEP_SCAN2PAIR;
        } else {
            mWizardStep = LiteWizardSteps.STEP_NOT_INIT;
        }
        doWizardStep();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Presses more than 2000 ms apart only warn and restart the window; for example, a warning
        // at 10000 followed by a press at 11500 finishes the activity, because 11500 is not
        // greater than 12000.
        if(System.currentTimeMillis() > backKeyPressedTime + 2000){
            backKeyPressedTime = System.currentTimeMillis();
            showToast("The device is not connected.\nPress the back button again to finish", true);

        } else {
            this.finish();
        }
    }

    /**
     * Central dispatcher: STEP_NOT_INIT resolves to a concrete step through checkNFC, which calls
     * back in here; the three screen steps share replaceFragment, and STEP_HOME leaves the wizard.
     */
    private void doWizardStep() {
        if (mWizardStep == LiteWizardSteps.STEP_NOT_INIT) {
            checkNFC();

        } else if (mWizardStep == LiteWizardSteps.STEP_HOST_MAC) {
            replaceFragment();

        } else if (mWizardStep == LiteWizardSteps.STEP_SPP_BARCODE_TAP2PAIR) {
            replaceFragment();

        } else if (mWizardStep == LiteWizardSteps.STEP_SCAN2PAIR) {
            replaceFragment();

        } else if (mWizardStep == LiteWizardSteps.STEP_HOME) {
            goHome();
        }
    }

    private void replaceFragment() {
        // A fresh fragment is built on each call, and commitAllowingStateLoss keeps a commit made
        // after the state was saved (for example from the handler) from throwing, at the cost of
        // that change possibly being lost.
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        if (mWizardStep == LiteWizardSteps.STEP_HOST_MAC) {
            HostMACFragment mHostMACFragment = new HostMACFragment();
            mFragmentTransaction.replace(R.id.fragment_wizard, mHostMACFragment).commitAllowingStateLoss();

        } else if (mWizardStep == LiteWizardSteps.STEP_SPP_BARCODE_TAP2PAIR) {
            SPPTap2PairFragment mSPPTap2PairFragment = new SPPTap2PairFragment();
            mFragmentTransaction.replace(R.id.fragment_wizard, mSPPTap2PairFragment).commitAllowingStateLoss();

        } else if (mWizardStep == LiteWizardSteps.STEP_SCAN2PAIR) {
            Scan2PairFragment mScan2PairFragment = new Scan2PairFragment();
            mFragmentTransaction.replace(R.id.fragment_wizard, mScan2PairFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any Bluetooth discovery still running when the wizard goes away.
        mBluetoothAdapter.cancelDiscovery();
    }

    private void checkNFC() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // A device without NFC hardware falls back to entering the host MAC by hand.
        if (nfcAdapter == null) {
            mWizardStep = LiteWizardSteps.STEP_HOST_MAC;
            doWizardStep();

        } else {
            if (nfcAdapter.isEnabled()) {
                mWizardStep = LiteWizardSteps.STEP_SPP_BARCODE_TAP2PAIR;
                doWizardStep();

            } else {
                // With NFC present but disabled, the settings screen is opened and the result
                // re-enters checkNFC, so the prompt repeats until NFC is turned on.
                showToast("Please activate NFC.\nThen press the back button.", true);

                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivityForResult(intent, REQUEST_NFC_SETTING);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; the NFC state is re-read directly from the adapter instead.
        if (requestCode == REQUEST_NFC_SETTING) {
            checkNFC();
        }
    }

    // message 16 runs the current wizard step
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is dropped.
            if (msg.what == 16) {
                doWizardStep();
            }
        }
    };

    /**
     * Tracks failure reports so that only the second one resets the wizard; it is cleared only by
     * that second failure, not by a connection in between.
     */
    private boolean oneFailed = false;
    @Override
    public void getBluetoothStatus(int state, BluetoothDevice bluetoothDevice) {
        super.getBluetoothStatus(state, bluetoothDevice);
        DebugUtil.Log(TAG, "getBluetoothStatus state : " + state + ", mWizardStep = " + mWizardStep);
        // State 3 finishes the wizard, states above 3 count as failures, and lower states are
        // ignored.
        if (state == 3) { // connected
            mWizardStep = LiteWizardSteps.STEP_HOME;
            // Posting to the handler runs the step change after this callback returns instead of
            // inside it.
            mHandler.sendEmptyMessage(16);

        } else if (state > 3) { // fail
            if (!oneFailed) {
                oneFailed = true;
            } else {
                oneFailed = false;
                mWizardStep = LiteWizardSteps.STEP_NOT_INIT;
                mHandler.sendEmptyMessage(16);
            }
        }
    }

    private void goHome() {
        // After a one-second delay, a set PREFERENCE_BATCH_START flag is cleared and the wizard
        // stays open; otherwise the welcome flag is stored and the main activity is started with
        // clear-top before this one finishes.
        mHandler.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     if (PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_BATCH_START") == true) {
                                         PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_BATCH_START", false);
                                     } else {
                                         PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_NEED_WELCOME", true);

                                         Intent newIntent = new Intent(LiteSetupWizardActivity.this, RingControlActivity.class);
                                         newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                         newIntent.putExtra("welcome", true);
                                         startActivity(newIntent);
                                         finish();
                                     }
                                 }
                             },
                1000);
    }
}
