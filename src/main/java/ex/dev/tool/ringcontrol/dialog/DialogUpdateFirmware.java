/*
 * Runs a ring scanner update through SilentUpdateUtil and shows a spinner, then a result label,
 * for each of the RFU, MCU, BT and config rows. onCreate holds a screen wake lock, picks which
 * rows to show from the intent extras, registers itself as the callback and starts doSilentUpdate.
 * The util then reports each part through onUpdateRFU, onUpdateMCU, onUpdateBT and onUpdateConfig,
 * and closes with onUpdateTotal. The stored per-part results decide whether a config-only Retry is
 * offered. Back is blocked from start until the total arrives. All view changes go through
 * runOnUiThread, so the callbacks can be called from any thread.
 */
package ex.dev.tool.ringcontrol.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.SilentUpdateUtil;
import ex.dev.tool.ringcontrol.util.SilentUpdateUtil.UpdateResult;

public class DialogUpdateFirmware extends BaseBluetoothActivity implements SilentUpdateUtil.ISilentUpdateCallback {

    private String TAG = "AAAA";

    public static String EXTRA_RFU_PATH = "extra_rfu_path";
    public static String EXTRA_JSON_PATH = "extra_json_path";
    public static String EXTRA_RFU_ONLY = "extra_rfu_only";
    public static String EXTRA_JSON_ONLY = "extra_json_only";
    /**
     * Only the presence of this extra is checked, through hasExtra, so its value has no effect.
     */
    public static String EXTRA_ENFORCE_UPDATE = "extra_enforce_update";
    /**
     * Stays true unless the RFU-only or JSON-only extra is present, and only in this mode does a
     * successful total close the screen on its own.
     */
    private boolean isAutoUpdate = true;

    private TextView mTextRFU;
    private TextView mTextMCU;
    private TextView mTextBT;
    private TextView mTextConfig;
    private ProgressBar mProgressRFU;
    private ProgressBar mProgressMCU;
    private ProgressBar mProgressBT;
    private ProgressBar mProgressConfig;
    private TextView mTextUpdateResult;
    private Button mRetryBtn;
    private RelativeLayout mRelCloseBtn;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set false in onCreate before the update starts and set back to true only by setUpdateButton
     * once the total result arrives.
     */
    private boolean isBackEnable = true;

    /**
     * These stay null until the matching callback reports. The RFU, MCU and BT fields also store
     * UPDATE_NONE, while the config field never does.
     */
    private UpdateResult mUpdateResultRFU;
    private UpdateResult mUpdateResultMCU;
    private UpdateResult mUpdateResultBT;
    private UpdateResult mUpdateResultConfig;

    private SilentUpdateUtil mSilentUpdateUtil;

    /**
     * Non-null only in JSON-only mode. onUpdateTotal uses it to name the missing file.
     */
    private String strJsonOnlyFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update_firmware);
        setFinishOnTouchOutside(false);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The flags keep the screen on and bright, turn it on when the lock is acquired, and keep
        // it lit for a short while after release. acquire() without a timeout holds the lock until
        // onDestroy releases it.
        mWakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), getClass().getName());
        mWakeLock.acquire();

        initView(getIntent());

        String filePathRFU = getIntent().getStringExtra(EXTRA_RFU_PATH);
        String filePathJson = getIntent().getStringExtra(EXTRA_JSON_PATH);
        boolean isEnforce = getIntent().hasExtra(EXTRA_ENFORCE_UPDATE);

        Log.d(TAG, "mRfuPath : " + filePathRFU);
        Log.d(TAG, "mConfigFile : " + filePathJson);

        // Back is disabled before the update starts, so it cannot be pressed mid-update.
        isBackEnable = false;

        mSilentUpdateUtil = new SilentUpdateUtil(this, filePathJson, filePathRFU, isEnforce);
        mSilentUpdateUtil.setUpdateCallback(this);
        // The callback is registered before doSilentUpdate so that no result reported during the
        // start is lost.
        mSilentUpdateUtil.doSilentUpdate();
    }

    private void initView(Intent intent) {
        mProgressRFU = findViewById(R.id.progress_rfu_state);
        mProgressMCU = findViewById(R.id.progress_mcu_state);
        mProgressBT = findViewById(R.id.progress_bt_state);
        mProgressConfig = findViewById(R.id.progress_config_state);
        mTextRFU = findViewById(R.id.text_rfu_state);
        mTextMCU = findViewById(R.id.text_mcu_state);
        mTextBT = findViewById(R.id.text_bt_state);
        mTextConfig = findViewById(R.id.text_config_state);

        mTextUpdateResult = findViewById(R.id.text_update_result);
        mTextUpdateResult.setText("");

        mRelCloseBtn = findViewById(R.id.relative_close_btn);
        mRelCloseBtn.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_ok).setOnClickListener(mOnClickListener);
        mRetryBtn = findViewById(R.id.btn_retry);
        mRetryBtn.setOnClickListener(mOnClickListener);

        // Defaults are reset before the extras are checked. With neither extra, the title and row
        // visibility keep their layout values.
        strJsonOnlyFile = null;
        isAutoUpdate = true;
        TextView textView = findViewById(R.id.text_title);
        // Extra RFU Only
        RelativeLayout relRFU = findViewById(R.id.relative_rfu);
        RelativeLayout relMCU = findViewById(R.id.relative_mcu);
        RelativeLayout relBT = findViewById(R.id.relative_bt);
        RelativeLayout relConfig = findViewById(R.id.relative_config);
        // Only a non-null value counts. If both extras are present, the RFU-only branch wins and
        // the JSON-only extra is ignored.
        if (intent.getStringExtra(EXTRA_RFU_ONLY) != null) {
            isAutoUpdate = false;
            textView.setText("Updating Ring Scanner F/W");
            relRFU.setVisibility(View.VISIBLE);
            relMCU.setVisibility(View.VISIBLE);
            relBT.setVisibility(View.VISIBLE);
            relConfig.setVisibility(View.GONE);
        }
        // Extra Json Only
        else if (intent.getStringExtra(EXTRA_JSON_ONLY) != null) {
            isAutoUpdate = false;
            strJsonOnlyFile = intent.getStringExtra(EXTRA_JSON_ONLY);
            textView.setText("Applying Ring Scanner Settings");
            relRFU.setVisibility(View.GONE);
            relMCU.setVisibility(View.GONE);
            relBT.setVisibility(View.GONE);
            relConfig.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_ok) {
                // This calls the private no-argument setResult, which clears the application's
                // silent-update flag, sets RESULT_OK and finishes.
                setResult();
                overridePendingTransition(0, 0);
            }
            else if (v.getId() == R.id.btn_retry) {
                // Retry hides the close bar, clears the message and shows the config spinner again
                // until onUpdateConfig reports once more.
                mRelCloseBtn.setVisibility(View.INVISIBLE);
                mTextUpdateResult.setText("");
                mProgressConfig.setVisibility(View.VISIBLE);
                mTextConfig.setVisibility(View.GONE);

                mSilentUpdateUtil.doSilentConfigRetryUpdate();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // While the update runs, back presses are ignored completely, because super is not called.
        if (isBackEnable) {
            setResult();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the lock acquired in onCreate.
        mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public void onUpdateStart() {

    }

    @Override
    public void getBluetoothStatus(int state, BluetoothDevice device) {
        super.getBluetoothStatus(state, device);
        DebugUtil.Log(TAG, "getBluetoothStatus state = " + state);
    }

    @Override
    public void onUpdateState(String text, int color) {
        setUpdateText(text, color);
    }

    @Override
    public void onUpdateRFU(String text, final UpdateResult result) {
        // The result is stored on the calling thread before the UI update is posted, so
        // setUpdateButton can read it. No UPDATE_NONE guard exists here, so for any result outside
        // the four listed, the spinner is hidden and the label keeps its previous text.
        mUpdateResultRFU = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressRFU.setVisibility(View.GONE);
                mTextRFU.setVisibility(View.VISIBLE);
                if (result == UpdateResult.UPDATE_SUCCESS) {
                    mTextRFU.setTextColor(SilentUpdateUtil.COLOR_SUCCESS);
                    mTextRFU.setText("OK");
                }
                else if (result == UpdateResult.UPDATE_SKIP) {
                    mTextRFU.setTextColor(SilentUpdateUtil.COLOR_SKIP);
                    mTextRFU.setText("SKIP");
                }
                else if (result == UpdateResult.UPDATE_FAIL) {
                    mTextRFU.setTextColor(SilentUpdateUtil.COLOR_FAIL);
                    mTextRFU.setText("Fail");
                }
                else if (result == UpdateResult.UPDATE_NOTFOUND) {
                    mTextRFU.setTextColor(SilentUpdateUtil.COLOR_NOTFOUND);
                    mTextRFU.setText("File not found");
                }
            }
        });
    }

    @Override
    public void onUpdateMCU(String text, final UpdateResult result) {
        mUpdateResultMCU = result;
        // UPDATE_NONE is recorded but changes no view, so the MCU spinner keeps running.
        if (result == UpdateResult.UPDATE_NONE) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressMCU.setVisibility(View.GONE);
                mTextMCU.setVisibility(View.VISIBLE);
                if (result == UpdateResult.UPDATE_SUCCESS) {
                    mTextMCU.setTextColor(SilentUpdateUtil.COLOR_SUCCESS);
                    mTextMCU.setText("Success");
                }
                else if (result == UpdateResult.UPDATE_SKIP) {
                    mTextMCU.setTextColor(SilentUpdateUtil.COLOR_SKIP);
                    mTextMCU.setText("SKIP");
                }
                else if (result == UpdateResult.UPDATE_FAIL) {
                    mTextMCU.setTextColor(SilentUpdateUtil.COLOR_FAIL);
                    mTextMCU.setText("Fail");
                }
                else if (result == UpdateResult.UPDATE_NOTFOUND) {
                    mTextMCU.setTextColor(SilentUpdateUtil.COLOR_NOTFOUND);
                    mTextMCU.setText("File not found");
                }
            }
        });
    }

    @Override
    public void onUpdateBT(String text, final UpdateResult result) {
        mUpdateResultBT = result;
        if (result == UpdateResult.UPDATE_NONE) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBT.setVisibility(View.GONE);
                mTextBT.setVisibility(View.VISIBLE);
                if (result == UpdateResult.UPDATE_SUCCESS) {
                    mTextBT.setTextColor(SilentUpdateUtil.COLOR_SUCCESS);
                    mTextBT.setText("Success");
                }
                else if (result == UpdateResult.UPDATE_SKIP) {
                    mTextBT.setTextColor(SilentUpdateUtil.COLOR_SKIP);
                    mTextBT.setText("SKIP");
                }
                else if (result == UpdateResult.UPDATE_FAIL) {
                    mTextBT.setTextColor(SilentUpdateUtil.COLOR_FAIL);
                    mTextBT.setText("Fail");
                }
                else if (result == UpdateResult.UPDATE_NOTFOUND) {
                    mTextBT.setTextColor(SilentUpdateUtil.COLOR_NOTFOUND);
                    mTextBT.setText("File not found");
                }
            }
        });
    }

    @Override
    public void onUpdateConfig(String text, final UpdateResult result) {
        // The early return comes before the store, so UPDATE_NONE leaves the earlier config result
        // in place, for example a FAIL from the first attempt stays when a retry reports NONE.
        if (result == UpdateResult.UPDATE_NONE) {
            return;
        }
        mUpdateResultConfig = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressConfig.setVisibility(View.GONE);
                mTextConfig.setVisibility(View.VISIBLE);
                if (result == UpdateResult.UPDATE_SUCCESS) {
                    mTextConfig.setTextColor(SilentUpdateUtil.COLOR_SUCCESS);
                    mTextConfig.setText("Success");
                }
                else if (result == UpdateResult.UPDATE_SKIP) {
                    mTextConfig.setTextColor(SilentUpdateUtil.COLOR_SKIP);
                    mTextConfig.setText("SKIP");
                }
                else if (result == UpdateResult.UPDATE_FAIL) {
                    mTextConfig.setTextColor(SilentUpdateUtil.COLOR_FAIL);
                    mTextConfig.setText("Fail");
                }
                else if (result == UpdateResult.UPDATE_NOTFOUND) {
                    mTextConfig.setTextColor(SilentUpdateUtil.COLOR_NOTFOUND);
                    mTextConfig.setText("File not found");
                }
            }
        });
    }

    @Override
    public void onUpdateTotal(String text, UpdateResult result) {
        // The service's silent-updating flag is cleared only when this activity holds a service
        // reference.
        if (mRingService != null) {
            mRingService.setSilentUpdating(false);
        }
        // This runs before any message check, so the close bar appears and back is enabled for
        // every total outcome, including the missing-file return below.
        setUpdateButton();

        // In JSON-only mode, a config NOTFOUND replaces the total message with the file name and
        // skips the success handling.
        if (strJsonOnlyFile != null && mUpdateResultConfig == UpdateResult.UPDATE_NOTFOUND) {
            setUpdateText(strJsonOnlyFile + " file does not exist!", SilentUpdateUtil.COLOR_NOTFOUND);
            return;
        }

        // For example, an automatic update that succeeds shows "Success" and closes at once, while
        // an RFU-only update that succeeds stays open until OK is pressed. Any other total result
        // leaves the message unchanged.
        if (result == UpdateResult.UPDATE_SUCCESS) {
            setUpdateText("Success", SilentUpdateUtil.COLOR_SUCCESS);
            if (isAutoUpdate == true) {
                setResult();
            }
        }
        else if (result == UpdateResult.UPDATE_FAIL) {
            setUpdateText("Something went wrong...", SilentUpdateUtil.COLOR_FAIL);
        }
    }

    private void setUpdateText(String msg, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextUpdateResult.setTextColor(color);
                mTextUpdateResult.setText(msg);
            }
        });
    }

    private void setUpdateButton() {
        // This flag is set on the calling thread, while the view changes are posted to the UI
        // thread.
        isBackEnable = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "doFirmwareUpdate UPDATE_STATE_FINISH VISIBLE");
                mRelCloseBtn.setVisibility(View.VISIBLE);
                // Retry only re-applies the config, so it is offered only when the config alone failed
                int visible = (mUpdateResultRFU == UpdateResult.UPDATE_FAIL
                        || mUpdateResultMCU == UpdateResult.UPDATE_FAIL
                        || mUpdateResultBT == UpdateResult.UPDATE_FAIL
                        || mUpdateResultConfig != UpdateResult.UPDATE_FAIL)
                        ? View.GONE : View.VISIBLE;
                // For example, RFU SKIP, MCU SUCCESS, BT SUCCESS and config FAIL show Retry. The
                // same results with config SUCCESS, or with BT FAIL, hide it.
                mRetryBtn.setVisibility(visible);
            }
        });
    }

    private void setResult() {
        // The application-wide flag is cleared on every exit that goes through this method, which
        // covers both OK and automatic close.
        RingApplication.setIsSilentUpdating(false);
        setResult(RESULT_OK);
        finish();
    }
}
