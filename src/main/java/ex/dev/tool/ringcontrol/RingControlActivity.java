package ex.dev.tool.ringcontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import ex.dev.sdk.ring.BatteryInfo;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.CallState;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Request;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.dialog.DialogFindMyDevice;
import ex.dev.tool.ringcontrol.dialog.DialogUpdateFirmware;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;
import ex.dev.tool.ringcontrol.scan.ScanDemoActivity;
import ex.dev.tool.ringcontrol.util.ConfigUtil;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;
import ex.dev.tool.ringcontrol.util.SilentUpdateUtil;
import ex.dev.tool.ringcontrol.util.TriggerKeyUtil;
import ex.dev.tool.ringcontrol.util.cryption.CryptUtil;

import java.io.File;

public class RingControlActivity extends BaseBluetoothActivity implements RingInterface, RingCall.RingCallback {
    private static final String TAG = "RingControlActivity";
    public final int REQUEST_SETTING = 4096 + 1;
    public final int REQUEST_BEEP_VOLUME = 4096 + 2;
    public final int REQUEST_PAIRING = 4096 + 3;
    public final int REQUEST_SCANDEMO = 4096 + 4;
    public final int REQUEST_DETAILINFO = 4096 + 5;
    public final int REQUEST_1ST_FINDDEVICE = 4096 + 6;
    public final int REQUEST_FINDDEVICE = 4096 + 7;
    public final int REQUEST_UPDATEFW = 4096 + 8;

    private final int MESSAGE_UI_UPDATE = 0x11;
    private final int MESSAGE_FW_UPDATE = 0x12;

    private int iBeepVolume = 3;
    private RelativeLayout mRelBeepVolume;
    private RelativeLayout mRelLaunchDemo;
    private RelativeLayout mRelConnectScanner;
    private RelativeLayout mRelLiteExit;
    private RelativeLayout mRelBatchMode;
    private RelativeLayout mRelTrigger;
    private SwitchCompat mSwitchTrigger;

    private AlertDialog mPasswordDialog;

    private int mRingState = -1;
    private TextView mTextDeviceName;
    private TextView mTextBatteryValue;
    private TextView mTextBatteryType;

    private LinearLayout mConnectLayout;
    private RelativeLayout mReconnectLayout;
    private Button mBtnDisconnect;

    private boolean isReconnecting = false;
    private BatteryInfo mBatteryInfo = null;

    private CallState mRingCallState;

    private CompoundButton.OnCheckedChangeListener mOnSwitchCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getRingApplication().setScannerKeyActivation(isChecked);
            setHandHeldScannerKeyActivation(isChecked ? TriggerKeyUtil.TriggerState.TRIGGER_ACTIVATE : TriggerKeyUtil.TriggerState.TRIGGER_DEACTIVATE);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.relative_volume) {
                if (getBluetoothState() != 3) return;
                sendRingCall(GET_BEEP_VOLUME);
            } else if (v.getId() == R.id.relative_demo) {
                if (getBluetoothState() != 3) return;
                Intent intent = new Intent();
                intent.setClass(RingControlActivity.this, ScanDemoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (v.getId() == R.id.relative_connect) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ConnectDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQUEST_PAIRING);
            } else if (v.getId() == R.id.relative_lite_exit) {
                showRingControlExitDialog();
            } else if (v.getId() == R.id.text_detail) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), DetailInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, REQUEST_DETAILINFO);
            } else if (v.getId() == R.id.btn_battery_refresh) {
                sendRingCall(GET_BATTERY_INFO);
                sendBatteryRefresh();
            } else if (v.getId() == R.id.btn_find_mydevice) {
                sendRingCall(START_FIND_DEVICE_STEP2);
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), DialogFindMyDevice.class);
                startActivityForResult(intent, REQUEST_FINDDEVICE);
            } else if (v.getId() == R.id.btn_reconnect || v.getId() == R.id.text_reconnect) {
                reconnect();
            } else if (v.getId() == R.id.relative_batch) {
                sendRingCall(getBatchText().equalsIgnoreCase(getString(R.string.home_menu_start_batch_mode)) ? SET_START_BATCH_MODE : SET_SEND_BATCH_DATA);
            } else if (v.getId() == R.id.btn_disconnect) {
                showProgress(mRingManager.getConnectDevice().getName() + " Disconnecting ...");
                mRingManager.stop();
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_UI_UPDATE) {
                setUpdateDeviceState(msg.arg1, (BluetoothDevice) msg.obj);
            } else if(msg.what == MESSAGE_FW_UPDATE) {
                if(PreferenceUtil.getInstance(RingControlActivity.this.getApplicationContext()).getBooleanPreference("PREFERENCE_NEED_WELCOME")){
                    PreferenceUtil.getInstance(RingControlActivity.this.getApplicationContext()).putBooleanPreference("PREFERENCE_NEED_WELCOME", false);
                    startUpdateFirmware();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_control);
        setCustomActionBar(false);
        initView();
        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
    }

    private void processIntent(Intent intent) {
        Log.e(TAG, "processIntent welcome : " + intent.hasExtra("welcome"));
        if (intent.hasExtra("welcome")) setWelcome();
    }

    private void startUpdateFirmware() {
        if(mBatteryInfo != null && !canUpdateBatteryInfo(mBatteryInfo)) {
            showWarningUpdate();
            return;
        }

        if(!isLocationEnabled()) {
            if(!PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
                showToast(getString(R.string.not_active_location), true);
                return;
            } else {
                Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? Settings.Secure.LOCATION_MODE_SENSORS_ONLY : Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
            }
        }

        DebugUtil.Log(TAG, "startUpdateFirmware App First : " + PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_APP_FIRST"));

        Intent intent = new Intent(this, DialogUpdateFirmware.class);
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_APP_FIRST")) {
            File jsonFile =  new File(rootPath+"/RingControl/RingControl.json");
            File rfuFile =  new File(rootPath+"/RingControl/"+getRingApplication().getRingControlCfgEntity().getRingControlEntity().getRfu_path());

            DebugUtil.Log(TAG, "startUpdateFirmware json_auto_update : " + getRingApplication().getRingControlCfgEntity().getRingControlEntity().getRingscanner_json_autoupdate() + ", rfu_auto_update : " + getRingApplication().getRingControlCfgEntity().getRingControlEntity().getRfu_autoupdate());
            if(getRingApplication().getRingControlCfgEntity().getRingControlEntity().getRingscanner_json_autoupdate() == 1) {
                if(jsonFile.exists()) intent.putExtra(DialogUpdateFirmware.EXTRA_JSON_PATH, rootPath+"/RingControl/RingControl.json");
            } else {
                intent.putExtra(DialogUpdateFirmware.EXTRA_JSON_PATH, SilentUpdateUtil.SKIP);
            }

            if(getRingApplication().getRingControlCfgEntity().getRingControlEntity().getRfu_autoupdate() == 1) {
                if(rfuFile.exists()) intent.putExtra(DialogUpdateFirmware.EXTRA_RFU_PATH, rootPath+"/RingControl/"+getRingApplication().getRingControlCfgEntity().getRingControlEntity().getRfu_path());
            } else {
                intent.putExtra(DialogUpdateFirmware.EXTRA_RFU_PATH, SilentUpdateUtil.SKIP);
            }

            DebugUtil.Log(TAG, "startUpdateFirmware EXTRA_RFU_PATH : " + intent.getStringExtra(DialogUpdateFirmware.EXTRA_RFU_PATH) + ", EXTRA_JSON_PATH : " + intent.getStringExtra(DialogUpdateFirmware.EXTRA_JSON_PATH));
            if(SilentUpdateUtil.SKIP.equalsIgnoreCase(intent.getStringExtra(DialogUpdateFirmware.EXTRA_RFU_PATH)) &&
                    SilentUpdateUtil.SKIP.equalsIgnoreCase(intent.getStringExtra(DialogUpdateFirmware.EXTRA_JSON_PATH))) return;
            startActivityForResult(intent, REQUEST_UPDATEFW);
        } else {
            PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_APP_FIRST", false);
            RingControlCfgEntity cfgEntity = ConfigUtil.getRingControlJsonFile(this);
            DebugUtil.Log(TAG, "startUpdateFirmware cfgEntity : " + cfgEntity);
            if(cfgEntity == null) return;

            getRingApplication().setRingControlCfgEntity(cfgEntity);
            String jsonPath = ConfigUtil.getAutoUpdateConfigFile(this);
            if (jsonPath != null) {
                intent.putExtra(DialogUpdateFirmware.EXTRA_JSON_PATH, jsonPath);
            }

            String rfuPath = ConfigUtil.getAutoUpdateRFUFile(this);
            if (rfuPath != null) {
                intent.putExtra(DialogUpdateFirmware.EXTRA_RFU_PATH, rfuPath);
            }

            DebugUtil.Log(TAG, "startUpdateFirmware jsonPath : " + jsonPath + ", rfuPath : " + rfuPath);
            if(SilentUpdateUtil.SKIP.equalsIgnoreCase(jsonPath) && SilentUpdateUtil.SKIP.equalsIgnoreCase(rfuPath)) return;
            startActivityForResult(intent, REQUEST_UPDATEFW);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPasswordDialog != null && mPasswordDialog.isShowing()) mPasswordDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpdateDeviceState(getBluetoothState(), mRingManager.getConnectDevice());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRingState = -1;
    }

    @Override
    public void onBackPressed() {
        showRingControlExitDialog();
    }

    private void showRingControlExitDialog() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this, R.style.AlertDialogGStyle);
        alertDlg.setTitle(getRingApplication().getApplicationLabel() + " for " + RingApplication.getSupportDeviceName());
        alertDlg.setMessage("Do you want to close this application?");
        alertDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RingControlExit();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDlg.show();
    }

    private void RingControlExit() {
        PreferenceUtil.getInstance(getApplicationContext()).putBooleanPreference("PREFERENCE_APP_FIRST", true);
        finish();
    }

    private void initView() {
        mConnectLayout = findViewById(R.id.linear_conn_state);
        mReconnectLayout = findViewById(R.id.relative_reconn_state);

        mRelBeepVolume = findViewById(R.id.relative_volume);
        mRelBeepVolume.setOnClickListener(mOnClickListener);
        setHomeMenuUI(mRelBeepVolume, R.drawable.ic_volume, getString(R.string.home_menu_volume));

        mRelLaunchDemo = findViewById(R.id.relative_demo);
        mRelLaunchDemo.setOnClickListener(mOnClickListener);
        setHomeMenuUI(mRelLaunchDemo, R.drawable.ic_adb_24, getString(R.string.home_menu_demo));

        mRelConnectScanner = findViewById(R.id.relative_connect);
        mRelConnectScanner.setOnClickListener(mOnClickListener);
        setHomeMenuUI(mRelConnectScanner, R.drawable.ic_bluetooth_searching_24, getString(R.string.home_menu_switching));

        mRelLiteExit = findViewById(R.id.relative_lite_exit);
        mRelLiteExit.setOnClickListener(mOnClickListener);
        setHomeMenuUI(mRelLiteExit, R.drawable.ic_clear_24px, getString(R.string.home_menu_hid_mode));

        mRelBatchMode = findViewById(R.id.relative_batch);
        mRelBatchMode.setOnClickListener(mOnClickListener);
        setHomeMenuUI(mRelBatchMode, R.drawable.ic_batch_icon_normal, getString(R.string.home_menu_send_batch_data));

        mRelTrigger = findViewById(R.id.relative_trigger);

        if (PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
            mSwitchTrigger = mRelTrigger.findViewById(R.id.switch_trigger_active);
            mSwitchTrigger.setVisibility(View.VISIBLE);
            mSwitchTrigger.setOnCheckedChangeListener(mOnSwitchCheckChange);
            setHandHeldScannerKeyActivation(getRingApplication().getScannerKeyActivation());
        } else {
            mRelTrigger.setVisibility(View.GONE);
        }

        findViewById(R.id.text_detail).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_find_mydevice).setOnClickListener(mOnClickListener);
        findViewById(R.id.text_reconnect).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_reconnect).setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_battery_refresh).setOnClickListener(mOnClickListener);

        mBtnDisconnect = findViewById(R.id.btn_disconnect);
        mBtnDisconnect.setOnClickListener(mOnClickListener);

        mTextDeviceName = findViewById(R.id.text_name);
        mTextBatteryValue = findViewById(R.id.text_battery_value);
        mTextBatteryType = findViewById(R.id.text_battery_type);

        mRelLiteExit.setVisibility(View.GONE);
        mRingCallState = new CallState();
    }

    private void setHomeMenuUI(RelativeLayout layout, int resDrawableId, String strTextMenu) {
        ImageView imageView = layout.findViewById(R.id.img_menu);
        if (resDrawableId == -1) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(resDrawableId);
        }
        ((TextView) layout.findViewById(R.id.text_menu)).setText(strTextMenu);
    }

    private void setHandHeldScannerKeyActivation(TriggerKeyUtil.TriggerState triggerState) {
        setHomeMenuUI(mRelTrigger, R.drawable.ic_trigger_icon_normal, getResources().getString(R.string.home_menu_trigger_key_activation));
        Log.d(TAG, "setHandHeldScannerKeyActivation triggerState : " + triggerState);
        switch (triggerState) {
            case TRIGGER_NONE:
                mRelTrigger.setEnabled(false);
                mSwitchTrigger.setEnabled(false);
                break;
            case TRIGGER_ACTIVATE:
                mSwitchTrigger.setChecked(true);
                break;
            case TRIGGER_DEACTIVATE:
                mSwitchTrigger.setChecked(false);
        }
    }

    private void updateBatch(int nResult) {
        if (nResult == 1) {
            sendRingCall(GET_BATCH_COUNT);
        } else {
            mRelBatchMode.setVisibility(View.GONE);
        }
    }

    private void updateBatchText(boolean isSendMode) {
        ((TextView) mRelBatchMode.findViewById(R.id.text_menu)).setText(isSendMode ? getString(R.string.home_menu_send_batch_data) : getString(R.string.home_menu_start_batch_mode));
    }

    private String getBatchText() {
        return ((TextView) mRelBatchMode.findViewById(R.id.text_menu)).getText().toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.toolbar_menu, menu);
        menu.findItem(R.id.action_detail_refresh).setVisible(false);
        menu.findItem(R.id.menu_status_indication).setVisible(false);
        menu.findItem(R.id.menu_special_barcode).setVisible(false);
        menu.findItem(R.id.menu_about).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            if (getBluetoothState() == 3) {
                showPasswordDialog();
            } else {
                showToast("Cannot use setting menu", true);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void setBeepVolume() {
        final CharSequence[] items = {"High", "Medium", "Low", "Mute"};
        final int[] itemsValue = {3, 2, 1, 0};
        int index = 0;
        for (int i = 0; i < itemsValue.length; i++) {
            if (iBeepVolume == itemsValue[i]) {
                index = i;
                break;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Beep Volume");
        builder.setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                showToast(items[item].toString(), false);
                iBeepVolume = itemsValue[item];
                sendRingCall(SET_BEEP_VOLUME);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void sendBatteryRefresh() {
        if (!mRingManager.isReadyToReceive()) {
            Log.d(TAG, "Battery Refresh isReadyToReceive false");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Battery Refresh retry");
                    sendRingCall(GET_BATTERY_INFO);
                }
            }, 2000);
        }
    }

    private synchronized void setDeviceState(int state, BluetoothDevice device) {
        DebugUtil.Log(TAG, "mRingState : " + mRingState + ", state : " + state);
        if(RingApplication.isSilentUpdating()) return;
        if (mRingState == state && mRingState != -1) return;
        sendRingCall(GET_BATTERY_INFO);
        sendBatteryRefresh();
        sendRingCall(GET_BATCH_MODE);
        mRingState = state;
        if (state == 3) {
            mBtnDisconnect.setVisibility(View.VISIBLE);
            mConnectLayout.setVisibility(View.VISIBLE);
            mReconnectLayout.setVisibility(View.GONE);
            mRelBeepVolume.setEnabled(true);
            mRelLaunchDemo.setEnabled(true);
            setRingScannerImage(true);
        } else {
            if (PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
                setHandHeldScannerKeyActivation(getRingApplication().getScannerKeyActivation() == TriggerKeyUtil.TriggerState.TRIGGER_NONE ? TriggerKeyUtil.TriggerState.TRIGGER_NONE : TriggerKeyUtil.TriggerState.TRIGGER_ACTIVATE);
            }
            setDeviceName(mRingManager.getConnectDevice() == null ? RingApplication.getSupportDeviceName() : mRingManager.getConnectDevice().getName());
            mBtnDisconnect.setVisibility(View.GONE);
            mConnectLayout.setVisibility(View.GONE);
            mReconnectLayout.setVisibility(View.VISIBLE);
            mRelBatchMode.setVisibility(View.GONE);
            mRelBeepVolume.setEnabled(false);
            mRelLaunchDemo.setEnabled(false);
            setRingScannerImage(false);
        }
    }

    private void setWelcome() {
        Log.e(TAG, "setWelcome NEED WELCOME : " + PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_NEED_WELCOME"));
        if (PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_NEED_WELCOME")) {
            sendRingCall(SET_PROTOCOL_TIME);
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), DialogFindMyDevice.class);
            startActivityForResult(intent, REQUEST_1ST_FINDDEVICE);
        }
    }

    private void setRingScannerImage(boolean isActiveScanner) {
        ImageView imageView = findViewById(R.id.pm5_imgview);
        ImageView connectImageView = findViewById(R.id.pm5_connect_imgview);
        if (isActiveScanner) {
            imageView.clearColorFilter();
            imageView.setImageAlpha(255);
            connectImageView.setVisibility(View.VISIBLE);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imageView.setColorFilter(filter);
            imageView.setImageAlpha(128);
            connectImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void getBluetoothStatus(int state, BluetoothDevice device) {
        super.getBluetoothStatus(state, device);
        mRingCallState.setFail(0);
        DebugUtil.Log(TAG, "getBluetoothStatus : " + state);
        if(state < 3) return;
        if(!getRingApplication().getAppForeground()| RingApplication.isSilentUpdating()) return;
        hideProgress();
        sendMessageUpdate(state, device);
    }

    private void sendMessageUpdate(int state, BluetoothDevice device) {
        Message msg = new Message();
        msg.what = MESSAGE_UI_UPDATE;
        msg.arg1 = state;
        msg.obj = device;
        mHandler.sendMessage(msg);
    }

    private AlertDialog.OnShowListener showListener(AlertDialog dialog, final EditText editText, final String decpytPassword) {
        return dialog1 -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    String strPassword = editText.getText().toString();
                    if (strPassword != null && !strPassword.isEmpty()) {
                        if (strPassword.equalsIgnoreCase(decpytPassword)) {
                            mPasswordDialog.dismiss();
                            mPasswordDialog = null;
                            startActivityForResult(new Intent(getApplicationContext(), SettingActivity.class), REQUEST_SETTING);
                        } else {
                            showToast("Incorrect password", true);
                            editText.setText("");
                        }
                    } else {
                        showToast("Input the password", true);
                    }
                }
        );
    }

    private void showPasswordDialog() {
        String predefPassword = getRingApplication().getRingControlCfgEntity().getRingControlEntity().getAdmin_password();
        String encpytPassword = "PMSQR001CSkolarodi15ObF2CZ8nykDarKh7hrVdHnc2ScW8qFA=A\u0005Q\u0006";
        if(predefPassword == null || predefPassword.isEmpty()) predefPassword = encpytPassword;
        String decpytPassword = CryptUtil.getDecryptionResult(this, CryptUtil.checkDecryption(predefPassword) ? predefPassword : encpytPassword);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_password, null);
        final EditText editText = layout.findViewById(R.id.editPassword);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RingControlActivity.this, R.style.AlertDialogGStyle);
        AlertDialog.Builder builder = dialogBuilder.setView(layout).
                setPositiveButton("OK", null).
                setNegativeButton("Cancel", null);
        mPasswordDialog = builder.create();
        mPasswordDialog.setOnShowListener(showListener(mPasswordDialog, editText, decpytPassword));
        mPasswordDialog.show();
    }

    private synchronized void sendRingCall(int ringInterface) {
        DebugUtil.Log(TAG, "sendRingCall ringInterface : " + ringInterface + ", state = " + getBluetoothState());
        if (getBluetoothState() != 3) {
            if (ringInterface == SET_CHANGE_HID_MODE) RingControlExit();
            if (ringInterface == GET_BATCH_MODE) mRelBatchMode.setVisibility(View.GONE);
            return;
        }
        showProgress("Processing...", false);
        RingCall call = null;
        switch (ringInterface) {
            case GET_BATTERY_INFO:
            case GET_DEVICE_NAME:
            case GET_BEEP_VOLUME:
            case SET_PROTOCOL_TIME:
            case END_FIND_DEVICE:
            case SET_START_BATCH_MODE:
            case SET_SEND_BATCH_DATA:
            case SET_CHANGE_HID_MODE:
            case GET_BATCH_MODE:
            case GET_BATCH_COUNT:
            case START_FIND_DEVICE_STEP1:
            case START_FIND_DEVICE_STEP2:
            case START_FIND_DEVICE_STEP3:
            case START_FIND_DEVICE_STEP4:
            case START_FIND_DEVICE_STEP5:
            case GET_SCAN_TERMINATOR:
                call = new RingCall(this, ringInterface, null, this);
                break;
            case SET_BEEP_VOLUME:
                Request request = new Request(iBeepVolume);
                call = new RingCall(this, ringInterface, request, this);
                break;
            case GET_HOST_BT_MAC:
                // only request the barcode when none is stored yet
                String barcode = PreferenceUtil.getInstance(getApplicationContext()).getStringPreference("SCAN_BARCODE");
                if(barcode == null | (barcode != null && barcode.isEmpty())) {
                    call = new RingCall(this, ringInterface, null, this);
                }
                break;
            default:
                DebugUtil.Log(TAG, "sendRingCall default ringInterface : " + ringInterface);
                break;
        }
        if (call == null) return;
        mDispatcher.enqueue(call);
    }

    private void reconnect() {
        String deviceName = mTextDeviceName.getText().toString();
        if (deviceName == null || deviceName.isEmpty()) {
            showToast("Connected Device is nothing", false);
            return;
        }
        showProgress(deviceName + "\nReconnecting...");
        new ReConnectThread().start();
    }

    private void setUpdateBattery(BatteryInfo batteryInfo) {
        mBatteryInfo = batteryInfo;
        if (batteryInfo == null) {
            mTextBatteryValue.setText(getString(R.string.battery_info, 0));
            mTextBatteryType.setText(getString(R.string.battery_unknown));
        } else {
            Log.e(TAG, "BATTERY level: "+ batteryInfo.getLevel() + ", type : "+ batteryInfo.getType()+ ", temperature : "+ batteryInfo.getTemperature() + ", status : "+ batteryInfo.getStatus());
            mTextBatteryValue.setText(getString(R.string.battery_info, batteryInfo.getLevel()));
            if(batteryInfo.getType() == BatteryInfo.TYPE_STANDARD) {
                mTextBatteryType.setText(R.string.battery_standard);
            } else if(batteryInfo.getType() == BatteryInfo.TYPE_EXTEND) {
                mTextBatteryType.setText(R.string.battery_extended);
            } else {
                mTextBatteryType.setText(getString(R.string.battery_unknown));
            }
        }
    }

    private void setUpdateDeviceState(int state, BluetoothDevice device) {
        DebugUtil.Log(TAG,"setUpdateDeviceState state = " + state + ", f/g = " + getRingApplication().getAppForeground() + ", isSilentUpdating = " + RingApplication.isSilentUpdating());
        if(!getRingApplication().getAppForeground()| RingApplication.isSilentUpdating()) return;
        setDeviceState(state, device);
    }

    private void setDeviceName(String deviceName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (deviceName == null || deviceName.isEmpty()) return;
                mTextDeviceName.setText(deviceName);
                if(RingApplication.getSupportDeviceName() == null | RingApplication.getSupportDeviceName() == "Ring Scanner") RingApplication.setSupportDeviceName(deviceName);
            }
        });
    }

    @Override
    public void onBluetoothFail() {
        super.onBluetoothFail();
        if(RingApplication.isSilentUpdating()) return;
        Log.e(TAG, "onBluetoothFail");
    }

    @Override
    public void onResponseSuccess(RingCall call, Response response) {
        mDispatcher.finished(call);
        switch (response.getRingInterface()) {
            case GET_BATTERY_INFO:
                setUpdateBattery(response.getBatteryInfo());
                sendRingCall(GET_DEVICE_NAME);
                break;
            case GET_DEVICE_NAME:
                setDeviceName(response.getStrResult());
                break;
            case GET_BEEP_VOLUME:
                if (response.getnResult() != -1) {
                    iBeepVolume = response.getnResult();
                }
                setBeepVolume();
                break;
            case SET_PROTOCOL_TIME:
                sendRingCall(START_FIND_DEVICE_STEP2);
                break;
            case END_FIND_DEVICE:
                 if(PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_NEED_WELCOME")) mHandler.sendEmptyMessage(MESSAGE_FW_UPDATE);
                 break;
            case SET_START_BATCH_MODE:
                updateBatchText(true);
                break;
            case SET_SEND_BATCH_DATA:
                updateBatchText(false);
                break;
            case SET_CHANGE_HID_MODE:
                removeBond();
                mRingManager.stop();
                RingControlExit();
                break;
            case GET_HOST_BT_MAC:
                String scanBarcode = response.getStrResult();
                if((scanBarcode != null && !scanBarcode.isEmpty())) {
                    PreferenceUtil.getInstance(getApplicationContext()).putStringPrefrence("SCAN_BARCODE", scanBarcode);
                }
                break;
            case GET_BATCH_MODE:
                updateBatch(response.getnResult());
                break;
            case GET_BATCH_COUNT:
                mRelBatchMode.setVisibility(View.VISIBLE);
                if (response.getnResult() > 0) { //Send Ready
                    updateBatchText(true);
                } else { //Start Batch Mode
                    updateBatchText(false);
                }
                break;
            case START_FIND_DEVICE_STEP2:
                sendRingCall(START_FIND_DEVICE_STEP3);
                break;
            case START_FIND_DEVICE_STEP3:
                sendRingCall(START_FIND_DEVICE_STEP4);
                break;
            case START_FIND_DEVICE_STEP4:
                sendRingCall(START_FIND_DEVICE_STEP5);
                break;
            case START_FIND_DEVICE_STEP5:
                sendRingCall(END_FIND_DEVICE);
                break;
            case GET_SCAN_TERMINATOR:
                if(PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_NEED_WELCOME")) sendRingCall(SET_PROTOCOL_TIME);
                break;
        }
        hideProgress();
    }

    @Override
    public void onResponseFail(RingCall call, Response response) {
        hideProgress();
        mDispatcher.finished(call);

        switch (response.getRingInterface()) {
            case GET_BATTERY_INFO:
                setUpdateBattery(null);
                break;
            case SET_SEND_BATCH_DATA:
                if(response.getnResult() == -1) {
                    showToast("There is no batch data.", false);
                    return;
                }
                break;
            case GET_SCAN_TERMINATOR:
                showToast("Failed to get Terminator", false);
                break;
        }

        if(mRingManager.getState() != 3) {
            mRingCallState.setFail(0);
            return;
        }
        mRingCallState.setFailPlus();
        DebugUtil.Log(TAG, "onResponseFail interface = " + response.getRingInterface() + ", failCount = " + mRingCallState.getFail());
        if(mRingCallState.getFail()> 1) {
            mRingCallState.setFail(0);
            mDispatcher.cancel();
            showBluetoothFailed(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DebugUtil.Log(TAG, "onResponseFail bluetooth Stop");
                    mRingManager.stop();
                    setUpdateDeviceState(-4, null);
                }
            });
        }
    }

    private class ReConnectThread extends Thread {
        BluetoothDevice device;

        public ReConnectThread() {
            device = mRingManager.getConnectDevice();
            if (device == null) {
                if(PreferenceUtil.getInstance(getApplicationContext()).getStringPreference("CONNECTED_DEVICE") != null) device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PreferenceUtil.getInstance(getApplicationContext()).getStringPreference("CONNECTED_DEVICE"));
            }
        }

        @Override
        public void run() {
            if (device == null) {
                showToast("Bluetooth MAC Address is wrong!", true);
                hideProgress();
                return;
            } else if (!isEnableBT()) {
                showToast("An app wants to turn on Bluetooth!", true);
                hideProgress();
                return;
            }
            isReconnecting = true;
            mRingManager.connect(device);
        }
    }
}
