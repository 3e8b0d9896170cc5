/*
 * Edits the ring scanner's Bluetooth class and the auto-disconnection timeout. The timeout spinner
 * is loaded from preferences and saved on each change without contacting the ring. The class is
 * read with GET_BT_CLASS; once the response arrives, it is cached in the application, a clone is
 * kept as the baseline, and the radio buttons are built. Radio changes edit only the cached
 * entity. On back press, a changed class is sent with SET_BT_CLASS, and after a successful write
 * the cached settings are cleared and the ring is reconnected. getBluetoothStatus then returns to
 * the home screen.
 */
package ex.dev.tool.ringcontrol.scannersettings.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.bluetooth.BaseSettingActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.CallState;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Request;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.constant.RingConstant;
import ex.dev.tool.ringcontrol.entity.BluetoothEntity;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;
import ex.dev.tool.ringcontrol.scannersettings.SpinnerAdapter;
import ex.dev.tool.ringcontrol.util.AutoDisconnectionAlarmHelper;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

/**
 * Reads the ring scanner's BT class on open (GET_BT_CLASS) and writes it back on back press
 * (SET_BT_CLASS) only if it changed. After a write it clears the cached settings, reconnects, and
 * returns home.
 */
public class BluetoothActivity extends BaseSettingActivity implements RingInterface, RingCall.RingCallback, RadioGroup.OnCheckedChangeListener, DialogInterface.OnClickListener {
    private final String TAG = "BluetoothActivity";
    /**
     * mBluetoothEntity collects the GET response, and mPrevBluetoothEntity is the clone that
     * isDiffBTClass compares against.
     */
    private BluetoothEntity mBluetoothEntity, mPrevBluetoothEntity;

    /**
     * GET and SET calls are counted separately. sendRingCall bumps the request side and
     * onResponseSuccess bumps the response side, so each batch's completion can be detected.
     */
    private CallState mGetCallState = new CallState();
    private CallState mSetCallState = new CallState();
    /**
     * Any class read from the ring other than 1 is shown as class 2 by initBTClass.
     */
    private final int BT_CLASS1 = 1;
    private final int BT_CLASS2 = 2;

    /**
     * The spinner index and the timeout in hours are the same number, with 0 meaning None. That is
     * why the index is stored and restored directly.
     */
    private int mPrevTimeout = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        // The timeout works without a ring connection, but the class radios wait for the read to
        // finish.
        initDisconnectionTimeout();

        readRingScannerBluetooth();
    }

    private void initView() {
        // Called only from setBluetoothItem, after the read has completed.
        initBTClass();
    }

    private void initBTClass() {
        BluetoothEntity entity = getRingApplication().getBluetoothItem();
        RadioGroup group = findViewById(R.id.groupClass);
        // The listener is set before check(), so the initial check runs onCheckedChanged and
        // writes the same class back into the cached entity.
        group.setOnCheckedChangeListener(this);
        group.check(entity.getBt_class() == BT_CLASS1 ? R.id.radio_class1 : R.id.radio_class2);
    }

    private void initDisconnectionTimeout() {
        LinearLayout layout = findViewById(R.id.bt_disconnect_timeout);
        TextView tv = layout.findViewById(R.id.textItem);
        tv.setText(getResources().getString(R.string.bt_disconnection_timeout));
        Spinner spinner = layout.findViewById(R.id.spinnerItem);

        // There are 25 entries: index 0 "None", 1 "1 hour", and 2 to 24 "N hours", so index 5
        // means 5 hours.
        String[] arrayTime = new String[25];
        arrayTime[0] = "None";
        arrayTime[1] = String.format("1 " + "hour");
        for (int i = 2; i < 25; ++i) {
            arrayTime[i] = String.format("%d " + "hour" + "s", i);
        }
        final RingControlCfgEntity ringControlCfgEntity = getRingApplication().getRingControlCfgEntity();
        final RingControlCfgEntity.RingControlEntity ringControlEntity = ringControlCfgEntity.getRingControlEntity();


        mPrevTimeout = PreferenceUtil.getInstance(getApplicationContext()).getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT", RingConstant.DEFAULT_BT_DISCONNECTION_TIMEOUT);
        spinner.setAdapter(new SpinnerAdapter(getApplicationContext(), arrayTime));
        spinner.setSelection(mPrevTimeout);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int timeout, long l) {
                Log.d(TAG, "BT Timeout onItemSelected timeout : " + timeout + ", mPrevTimeout : " + mPrevTimeout);

                // Skips the callback for the index restored by setSelection, and any reselection
                // of the same value.
                if (mPrevTimeout == timeout)
                    return;

                mPrevTimeout = timeout;
                // The new timeout updates the application config, reschedules the disconnection
                // alarm and is saved to preferences.
                ringControlEntity.setDisconnection_timeout(timeout);
                getRingApplication().setRingControlCfgEntity(ringControlCfgEntity);
                AutoDisconnectionAlarmHelper.getInstance(BluetoothActivity.this).setAutoDisconnectionTimeout(timeout);
                PreferenceUtil.getInstance(getApplicationContext()).putIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT", timeout);

                Log.d(TAG, "BT Timeout onItemSelected saved timeout: " + PreferenceUtil.getInstance(getApplicationContext()).getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT", RingConstant.DEFAULT_BT_DISCONNECTION_TIMEOUT));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed (BaseActivity) finishes nothing, so the screen stays open while the
        // write is sent.
        sendRingScannerBluetooth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    private void readRingScannerBluetooth() {
        // The read runs only when getBluetoothState returns 3, the same status getBluetoothStatus
        // treats as success. Otherwise the failure dialog is shown with this activity as its click
        // listener, and onClick finishes the screen.
        if (getBluetoothState() == 3) {
            // The cached item is cleared first, and the response to GET_BT_CLASS fills the new
            // entity.
            getRingApplication().setBluetoothItem(null);
            mBluetoothEntity = new BluetoothEntity();
            // The progress stays up until the GET answer arrives in onResponseSuccess, or a
            // failure arrives in onResponseFail.
            showProgress("Bluetooth Sync...", false);
            sendRingCall(GET_BT_CLASS, null);
        } else {
            showBluetoothFailed(this);
        }
    }

    private void sendRingScannerBluetooth() {
        if (getBluetoothState() == 3) {
            showProgress("Bluetooth Sending...", false);
            BluetoothEntity curEntity = getRingApplication().getBluetoothItem();
            // A null item means no read has completed, so the screen closes without writing.
            if (curEntity != null) {
                if (isDiffBTClass(curEntity))
                    sendRingCall(SET_BT_CLASS, new Request(curEntity.getBt_class()));
                // sendRingCall bumps the SET request count before this check. So the screen closes
                // at once only when nothing was sent, and otherwise it stays open for the
                // reconnect flow.
                if (mSetCallState.getRequest() == 0) {
                    setResult();
                }
            } else {
                setResult();
            }
        } else {
            showBluetoothFailed(this);
        }
    }

    /**
     * A null request marks a GET and a non-null one a SET. That is all the counting relies on.
     */
    private synchronized void sendRingCall(int ringInterface, Request request) {
        if (request == null)
            mGetCallState.setRequestPlus();
        else
            mSetCallState.setRequestPlus();
        RingCall call = new RingCall(this, ringInterface, request, this);
        mDispatcher.enqueue(call);
    }

    private boolean isDiffBTClass(BluetoothEntity curEntity) {
        DebugUtil.Log(TAG, "isDiffBTClass cur :" + curEntity.getBt_class() + " prev :" + mPrevBluetoothEntity.getBt_class());
        return curEntity.getBt_class() != mPrevBluetoothEntity.getBt_class();
    }

    @Override
    public void onResponseSuccess(RingCall call, Response response) {
        DebugUtil.Log(TAG, "onResponseSuccess interface : " + response.getRingInterface() + ", Que Count : " + mDispatcher.getCallCount());
        switch (response.getRingInterface()) {
            case SET_BT_CLASS:
                mSetCallState.setResponsePlus();
                break;
            case GET_BT_CLASS:
                // The GET result is the class number itself.
                mBluetoothEntity.setBt_class(response.getnResult());
                mGetCallState.setResponsePlus();
                break;
        }
        mDispatcher.finished(call);

        // When all GETs are answered, the entity is published, snapshotted and shown. The response
        // count is then reset to 0.
        if (mGetCallState.isEqualCallState()) {
            mGetCallState.setResponse(0);
            setBluetoothItem(mBluetoothEntity);
            hideProgress();
        }

        // The request check stops this from firing before any SET was sent. After 8000 ms the
        // cached settings items are cleared and the same device is reconnected, and the outcome
        // arrives through getBluetoothStatus.
        if (mSetCallState.getRequest() != 0 && mSetCallState.isEqualCallState()) {
            //Reset BT
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    getRingApplication().setSymbologiesItems(null);
                    getRingApplication().setNotificationItem(null);
                    getRingApplication().setSystemItem(null);
                    getRingApplication().setBluetoothItem(null);
                    showProgress("Reconnect " + mRingManager.getConnectDevice().getName());
                    mRingManager.connect(mRingManager.getConnectDevice());
                }
            }, 8000);
        }
    }

    @Override
    public void onResponseFail(RingCall call, Response response) {
        // A failure of either call removes it from the dispatcher, then shows a toast and the
        // failure dialog.
        mDispatcher.finished(call);
        DebugUtil.Log(TAG, "onResponseFail interface : " + response.getRingInterface() + ", RingCall Count : " + mDispatcher.getCallCount());
        showToast("Bluetooth Settings ERROR : " + response.getRingInterface(), false);
        showBluetoothFailed(this);
        hideProgress();
    }

    private void setBluetoothItem(BluetoothEntity entity) {
        getRingApplication().setBluetoothItem(entity);
        try {
            // A clone is kept so radio edits to the shared entity don't move the baseline. If
            // cloning fails, the previous baseline stays.
            mPrevBluetoothEntity = (BluetoothEntity) entity.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        initView();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The shared cached entity is changed in place, and nothing is sent until back press.
        BluetoothEntity entity = getRingApplication().getBluetoothItem();
        switch (checkedId) {
            case R.id.radio_class1:
                entity.setBt_class(BT_CLASS1);
                break;
            case R.id.radio_class2:
                entity.setBt_class(BT_CLASS2);
                break;
        }
        getRingApplication().setBluetoothItem(entity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setResult();
    }

    private void setResult() {
        finish();
    }

    @Override
    public void getBluetoothStatus(int status, BluetoothDevice device) {
        super.getBluetoothStatus(status, device);

        Log.d(TAG, "getBluetoothStatus state : " + status);
        // Both status 3 and status 5 return home, with different toasts, and other statuses are
        // ignored here.
        if (status == 3) {
            hideProgress();
            showToast("BT Class change Success", false);
            goHome();
        } else if (status == 5) {
            hideProgress();
            showToast("BT Class change Success, try reconnect", false);
            goHome();
        }
    }

    private void goHome() {
        Intent intent = new Intent(this, RingControlActivity.class);
        // CLEAR_TOP brings the existing home activity forward and drops the screens above it, and
        // finish() closes this one as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
