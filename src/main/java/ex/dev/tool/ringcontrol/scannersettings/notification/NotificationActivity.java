/*
 * Reads a ring scanner's beep and LED notification settings over Bluetooth, shows them as switches
 * and a volume spinner, and writes back only the changed values when the user presses back. On
 * create it requests the eight settings one at a time through the dispatcher. Each successful
 * reply fills mNotiEntity and enqueues the next read. When the read counts in mGetCallState match,
 * the entity is stored in the application, cloned into mPrevNotificationItem, and the views are
 * filled. The view listeners edit the application's notification item in place, and on back each
 * field that differs from the snapshot becomes a write counted in mSetCallState.
 */
package ex.dev.tool.ringcontrol.scannersettings.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.bluetooth.BaseSettingActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.CallState;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Request;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.entity.NotificationEntity;
import ex.dev.tool.ringcontrol.scannersettings.SpinnerAdapter;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.TextUtils;

public class NotificationActivity extends BaseSettingActivity implements RingInterface, RingCall.RingCallback, DialogInterface.OnClickListener {
    private final String TAG = "NotificationActivity";

    private Context mContext;

    private LinearLayout mLinearNoti;
    private LinearLayout mLinearBeeperEnable;
    private LinearLayout mLinearBeeprVolume;
    private LinearLayout mLinearPowerup;
    private LinearLayout mLinearScanSuccessBeep;
    private LinearLayout mLinearScanFailBeep;
    private LinearLayout mLinearLed;
    private LinearLayout mLinearScanSuccessLed;
    private LinearLayout mLinearScanFailLed;

    /**
     * Counts read calls, which are the ones sent with a null Request, and their successful
     * replies, so the read chain's end can be found with isEqualCallState.
     */
    private CallState mGetCallState = new CallState();
    /**
     * Counts write calls, which are sent with a non-null Request, and their successful replies; a
     * request count of 0 means nothing has been written in this session.
     */
    private CallState mSetCallState = new CallState();
    /**
     * Collects the values from each read reply; getDeviceNotification replaces it with a fresh
     * entity before every read chain.
     */
    private NotificationEntity mNotiEntity;
    /**
     * Snapshot of the device values taken in setNotificationItem after a full read; every isDiff
     * method compares the edited item against it.
     */
    private NotificationEntity mPrevNotificationItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        mContext = this;

        initView();

        // Reading starts at once; initView leaves the settings container hidden until the whole
        // read chain has finished.
        readRingScannerNotification();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the base back handling and starts the writes. The result is then set either
        // straight away, when there is nothing to send, or from onResponseSuccess once every write
        // has been answered.
        sendRingScannerNotification();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the current Bluetooth state to the caller under "device_state" with RESULT_OK and
     * finishes. It is reached when there is nothing to write, when all writes are acknowledged,
     * after a failed GET_SCAN_SUCCESS_LED, and from a dialog click.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("device_state", getBluetoothState());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        mLinearNoti = findViewById(R.id.linearNoti);
        mLinearBeeperEnable = findViewById(R.id.noti_beep_enable);
        mLinearBeeprVolume = findViewById(R.id.noti_beep_volume);
        mLinearPowerup = findViewById(R.id.noti_power_beeps);
        mLinearScanSuccessBeep = findViewById(R.id.noti_scan_success_enable);
        mLinearScanFailBeep = findViewById(R.id.noti_scan_fail_enable);
        mLinearLed = findViewById(R.id.noti_led_enable);
        mLinearScanSuccessLed = findViewById(R.id.noti_scan_success_led);
        mLinearScanFailLed = findViewById(R.id.noti_scan_fail_led);

        // hidden until the settings have been read from the device
        mLinearNoti.setVisibility(View.GONE);
    }

    private void initViewData() {
        // Called from the reply callback, so the view work is posted with runOnUiThread to run on
        // the UI thread, whichever thread delivers the reply.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLinearNoti.setVisibility(View.VISIBLE);
                // The beeper row builds the volume row, and the LED row builds the two scan LED
                // rows, because those rows depend on their parent switch.
                initViewBeeperEnable();
                initViewPowerUpBeeps();
                initViewScanSuccessBeeps();
                initviewScanFailBeeps();
                initViewLedEnable();
            }
        });
    }

    /**
     * All listeners capture the same entity taken from the application and mutate it, then store
     * it back. This means edits go to the application's item, not to the snapshot in
     * mPrevNotificationItem.
     */
    private void initViewBeeperEnable() {
        final NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        final Switch switchBeeperEnable;

        ((TextView) mLinearBeeperEnable.findViewById(R.id.textTitle)).setText("Beep");
        ((TextView) mLinearBeeperEnable.findViewById(R.id.textName)).setText(getResources().getString(R.string.beeper_enable));


        switchBeeperEnable = mLinearBeeperEnable.findViewById(R.id.switchCode);
        switchBeeperEnable.setChecked(notificationEntity.getBeeper_enable() == 1);
        switchBeeperEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationEntity.setBeeper_enable(isChecked ? 1 : 0);
                getRingApplication().setNotificationItem(notificationEntity);

                // Toggling the beeper rebuilds the volume row with its enabled state matching the
                // switch, so the volume can only be changed while the beeper is on.
                initViewBeeperVolume(notificationEntity.getBeeper_enable() == 1);
            }
        });

        initViewBeeperVolume(notificationEntity.getBeeper_enable() == 1);
    }

    /**
     * Rebuilds the adapter and listener on every call. The stored beeper_volume is a position in
     * beeper_volume_array; for example, a volume of 2 selects the third entry, and picking the
     * first entry stores 0.
     */
    private void initViewBeeperVolume(boolean enable) {
        final NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        mLinearBeeprVolume.setEnabled(enable);
        ((TextView) mLinearBeeprVolume.findViewById(R.id.textItem)).setText(getResources().getString(R.string.beeper_volume));
        mLinearBeeprVolume.findViewById(R.id.textItem).setEnabled(enable);

        Spinner beeperVolumeSpinner = mLinearBeeprVolume.findViewById(R.id.spinnerItem);
        beeperVolumeSpinner.setEnabled(enable);
        String[] beeprVolume = getResources().getStringArray(R.array.beeper_volume_array);
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(mContext, beeprVolume);
        beeperVolumeSpinner.setAdapter(spinnerAdapter);
        // The adapter is told the enabled state as well as the spinner itself, so its rows can be
        // drawn to match the rest of the row.
        spinnerAdapter.setSpinnerEnable(enable);
        beeperVolumeSpinner.setSelection(notificationEntity.getBeeper_volume());
        beeperVolumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // If the spinner reports its current selection after setup, the same index is
                // written back, which leaves the value unchanged.
                notificationEntity.setBeeper_volume(i);
                getRingApplication().setNotificationItem(notificationEntity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Power-up beeps row: the shared title is hidden, and the switch maps checked to 1 and
     * unchecked to 0 in power_up_beeps.
     */
    private void initViewPowerUpBeeps() {
        final NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        final Switch switchBeepsPowerUp;

        // remove title...
        mLinearPowerup.findViewById(R.id.textTitle).setVisibility(View.GONE);

        ((TextView) mLinearPowerup.findViewById(R.id.textName)).setText(getResources().getString(R.string.powerup_Beeps));

        switchBeepsPowerUp = mLinearPowerup.findViewById(R.id.switchCode);
        switchBeepsPowerUp.setChecked(notificationEntity.getPower_up_beeps() == 1);
        switchBeepsPowerUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationEntity.setPower_up_beeps(isChecked ? 1 : 0);
                getRingApplication().setNotificationItem(notificationEntity);
            }
        });
    }

    /**
     * Scan success beeps row; it uses the same 1/0 mapping and writes to the shared application
     * item as the other rows.
     */
    private void initViewScanSuccessBeeps() {
        final NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        final Switch switchScanSuccessBeeps;

        // remove title...
        mLinearScanSuccessBeep.findViewById(R.id.textTitle).setVisibility(View.GONE);

        ((TextView) mLinearScanSuccessBeep.findViewById(R.id.textName)).setText(getResources().getString(R.string.scan_success_beeps));

        switchScanSuccessBeeps = mLinearScanSuccessBeep.findViewById(R.id.switchCode);
        switchScanSuccessBeeps.setChecked(notificationEntity.getScan_success_beeps() == 1);
        switchScanSuccessBeeps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationEntity.setScan_success_beeps(isChecked ? 1 : 0);
                getRingApplication().setNotificationItem(notificationEntity);
            }
        });
    }

    /**
     * Scan fail beeps row; it has no dependency on the beeper switch, so it stays editable while
     * the beeper is off.
     */
    private void initviewScanFailBeeps() {
        final NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        final Switch switchScanFailBeeps;

        // remove title...
        mLinearScanFailBeep.findViewById(R.id.textTitle).setVisibility(View.GONE);

        ((TextView) mLinearScanFailBeep.findViewById(R.id.textName)).setText(getResources().getString(R.string.scan_fail_beeps));

        switchScanFailBeeps = mLinearScanFailBeep.findViewById(R.id.switchCode);
        switchScanFailBeeps.setChecked(notificationEntity.getScan_fail_beeps() == 1);
        switchScanFailBeeps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationEntity.setScan_fail_beeps(isChecked ? 1 : 0);
                getRingApplication().setNotificationItem(notificationEntity);
            }
        });
    }

    /**
     * The LED row carries the "LED" section title. Its switch controls whether the two scan LED
     * rows below it are enabled.
     */
    private void initViewLedEnable() {
        final NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        final Switch switchLedEnable;

        ((TextView) mLinearLed.findViewById(R.id.textTitle)).setText("LED");

        ((TextView) mLinearLed.findViewById(R.id.textName)).setText(getResources().getString(R.string.led_enable));

        switchLedEnable = mLinearLed.findViewById(R.id.switchCode);
        switchLedEnable.setChecked(notificationEntity.getLed_enable() == 1);
        switchLedEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationEntity.setLed_enable(isChecked ? 1 : 0);
                getRingApplication().setNotificationItem(notificationEntity);
                // Both dependent rows are rebuilt with the new state; their stored on/off values
                // are kept, only greyed out.
                initViewScanSuccessLed(notificationEntity.getLed_enable() == 1);
                initViewScanFailLed(notificationEntity.getLed_enable() == 1);
            }
        });

        initViewScanSuccessLed(notificationEntity.getLed_enable() == 1);
        initViewScanFailLed(notificationEntity.getLed_enable() == 1);
    }

    /**
     * The enable flag only affects the name and switch widgets. Each call registers a new listener
     * on the same switch, replacing the one set before.
     */
    private void initViewScanSuccessLed(boolean enable) {
        final NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        final Switch switchScanSuccessLed;

        // remove title...
        mLinearScanSuccessLed.findViewById(R.id.textTitle).setVisibility(View.GONE);

        ((TextView) mLinearScanSuccessLed.findViewById(R.id.textName)).setText(getResources().getString(R.string.scan_success_led));
        mLinearScanSuccessLed.findViewById(R.id.textName).setEnabled(enable);

        switchScanSuccessLed = mLinearScanSuccessLed.findViewById(R.id.switchCode);
        switchScanSuccessLed.setEnabled(enable);
        switchScanSuccessLed.setChecked(notificationEntity.getLed_success() == 1);
        switchScanSuccessLed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationEntity.setLed_success(isChecked ? 1 : 0);
                getRingApplication().setNotificationItem(notificationEntity);
            }
        });
    }

    /**
     * Same pattern as the success LED row, but for led_fail. When the LED is disabled, its stored
     * value is still compared and may still be written.
     */
    private void initViewScanFailLed(boolean enable) {
        final NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        final Switch switchScanFailLed;

        // remove title...
        mLinearScanFailLed.findViewById(R.id.textTitle).setVisibility(View.GONE);

        ((TextView) mLinearScanFailLed.findViewById(R.id.textName)).setText(getResources().getString(R.string.scan_fail_led));
        mLinearScanFailLed.findViewById(R.id.textName).setEnabled(enable);

        switchScanFailLed = mLinearScanFailLed.findViewById(R.id.switchCode);
        switchScanFailLed.setEnabled(enable);
        switchScanFailLed.setChecked(notificationEntity.getLed_fail() == 1);
        switchScanFailLed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notificationEntity.setLed_fail(isChecked ? 1 : 0);
                getRingApplication().setNotificationItem(notificationEntity);
            }
        });
    }

    /**
     * Stores the freshly read values and keeps a clone as the baseline. A clone is needed because
     * the listeners mutate the stored item in place, which would otherwise make every field
     * compare equal. If cloning throws, the previous snapshot is kept.
     */
    private void setNotificationItem(NotificationEntity notificationItem) {
        getRingApplication().setNotificationItem(notificationItem);
        try {
            mPrevNotificationItem = (NotificationEntity) notificationItem.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        initViewData();
    }

    private void readRingScannerNotification() {
        getDeviceNotification();
    }

    private void getDeviceNotification() {
        // Any Bluetooth state other than 3 shows the failure dialog and does not read anything.
        if (getBluetoothState() != 3) {
            showBluetoothFailed(this);
            return;
        }

        // Clearing the stored item means that if back is pressed before the read chain completes,
        // sendRingScannerNotification sees null and finishes without writing anything.
        getRingApplication().setNotificationItem(null);

        mNotiEntity = new NotificationEntity();
        showProgress("Notification Sync...", false);
        // Starts the read chain with the first setting; a null Request marks it as a read for the
        // counters.
        sendRingCall(GET_BEEP_ENABLE, null);
    }

    /**
     * Each isDiff method logs the current and snapshot values and reports whether a single field
     * changed. Together they decide which writes are sent.
     */
    private boolean isDiffNotiBeepEnable(NotificationEntity notificationEntity) {
        DebugUtil.Log(TAG, "isDiffNotiItem beeper_enable cur :" + notificationEntity.getBeeper_enable() + " prev :"
                + mPrevNotificationItem.getBeeper_enable());

        return notificationEntity.getBeeper_enable() != mPrevNotificationItem.getBeeper_enable();
    }

    private boolean isDiffNotiBeepVolume(NotificationEntity notificationEntity) {
        DebugUtil.Log(TAG, "isDiffNotiItem beeper_volume cur :" + notificationEntity.getBeeper_volume() + " prev :"
                + mPrevNotificationItem.getBeeper_volume());
        return notificationEntity.getBeeper_volume() != mPrevNotificationItem.getBeeper_volume();
    }

    private boolean isDiffNotiPowerup(NotificationEntity notificationEntity) {
        DebugUtil.Log(TAG, "isDiffNotiItem power_up_beeps cur :" + notificationEntity.getPower_up_beeps() + " prev :"
                + mPrevNotificationItem.getPower_up_beeps());
        return notificationEntity.getPower_up_beeps() != mPrevNotificationItem.getPower_up_beeps();
    }

    private boolean isDiffNotiSuccessBeeps(NotificationEntity notificationEntity) {
        DebugUtil.Log(TAG, "isDiffNotiItem Success Beeps cur :" + notificationEntity.getScan_success_beeps() + " prev :"
                + mPrevNotificationItem.getScan_success_beeps());
        return notificationEntity.getScan_success_beeps() != mPrevNotificationItem.getScan_success_beeps();
    }

    private boolean isDiffNotiFailBeeps(NotificationEntity notificationEntity) {
        DebugUtil.Log(TAG, "isDiffNotiItem Fail Beeps cur :" + notificationEntity.getScan_fail_beeps() + " prev :"
                + mPrevNotificationItem.getScan_fail_beeps());
        return notificationEntity.getScan_fail_beeps() != mPrevNotificationItem.getScan_fail_beeps();
    }

    private boolean isDiffNotiLedEnable(NotificationEntity notificationEntity) {
        DebugUtil.Log(TAG, "isDiffNotiItem led_enable cur :" + notificationEntity.getLed_enable() + " prev :"
                + mPrevNotificationItem.getLed_enable());
        return notificationEntity.getLed_enable() != mPrevNotificationItem.getLed_enable();
    }

    private boolean isDiffNotiScanSuccessLed(NotificationEntity notificationEntity) {
        DebugUtil.Log(TAG, "isDiffNotiItem scan_success_led cur :" + notificationEntity.getLed_success() + " prev :"
                + mPrevNotificationItem.getLed_success());
        return notificationEntity.getLed_success() != mPrevNotificationItem.getLed_success();
    }

    private boolean isDiffNotiScanFailLed(NotificationEntity notificationEntity) {
        DebugUtil.Log(TAG, "isDiffNotiItem scan_fail_led cur :" + notificationEntity.getLed_fail() + " prev :"
                + mPrevNotificationItem.getLed_fail());
        return notificationEntity.getLed_fail() != mPrevNotificationItem.getLed_fail();
    }

    /**
     * Counts the call before enqueuing it, so its reply can never be counted ahead of its request.
     * For example, three changed fields give a write request count of 3, and the writes complete
     * on the third acknowledged reply.
     */
    private synchronized void sendRingCall(int ringInterface, Request request) {
        if (request == null) {
            mGetCallState.setRequestPlus();
        } else {
            mSetCallState.setRequestPlus();
        }

        RingCall call = new RingCall(this, ringInterface, request, this);
        mDispatcher.enqueue(call);
    }

    @Override
    public void onResponseSuccess(RingCall call, Response response) {
        // The dispatcher is told the call is done before its reply is processed, which may enqueue
        // the next call.
        mDispatcher.finished(call);

        // the settings are read one after another: each reply requests the next one
        switch (response.getRingInterface()) {
            // Write acknowledgements only advance the write response count; the finishing check
            // below the switch uses it.
            case SET_BEEP_VOLUME:
            case SET_SCAN_SUCCESS_BEEPS:
            case SET_SCAN_FAIL_BEEPS:
            case SET_BEEP_ENABLE_NOTI:
            case SET_POWER_ON_NOTI:
            case SET_LED_ENABLE_NOTI:
            case SET_SCAN_SUCCESS_LED:
            case SET_SCAN_FAIL_LED:
                mSetCallState.setResponsePlus();
                break;
            // Read order is beep enable, volume, power-on beep, LED enable, success beeps, fail
            // beeps, success LED, fail LED. In each case the next read is sent before the response
            // count rises; after the first reply, for instance, the counts are requests 2 and
            // responses 1. The counts only meet after GET_SCAN_FAIL_LED, which sends nothing
            // further, leaving both at 8.
            case GET_BEEP_ENABLE:
                mNotiEntity.setBeeper_enable(response.isbResult() ? 1 : 0);
                sendRingCall(GET_BEEP_VOLUME, null);
                mGetCallState.setResponsePlus();
                break;
            case GET_BEEP_VOLUME:
                // Volume is the only setting read as a number; the others are boolean results
                // stored as 1 or 0.
                mNotiEntity.setBeeper_volume(response.getnResult());
                sendRingCall(GET_POWERON_BEEP, null);
                mGetCallState.setResponsePlus();
                break;
            case GET_POWERON_BEEP:
                mNotiEntity.setPower_up_beeps(response.isbResult() ? 1 : 0);
                sendRingCall(GET_LED_ENABLE, null);
                mGetCallState.setResponsePlus();
                break;
            case GET_LED_ENABLE:
                mNotiEntity.setLed_enable(response.isbResult() ? 1 : 0);
                sendRingCall(GET_SCAN_SUCCESS_BEEPS, null);
                mGetCallState.setResponsePlus();
                break;
            case GET_SCAN_SUCCESS_BEEPS:
                mNotiEntity.setScan_success_beeps(response.isbResult() ? 1 : 0);
                sendRingCall(GET_SCAN_FAIL_BEEPS, null);
                mGetCallState.setResponsePlus();
                break;
            case GET_SCAN_FAIL_BEEPS:
                mNotiEntity.setScan_fail_beeps(response.isbResult() ? 1 : 0);
                sendRingCall(GET_SCAN_SUCCESS_LED, null);
                mGetCallState.setResponsePlus();
                break;
            case GET_SCAN_SUCCESS_LED:
                mNotiEntity.setLed_success(response.isbResult() ? 1 : 0);
                sendRingCall(GET_SCAN_FAIL_LED, null);
                mGetCallState.setResponsePlus();
                break;
            // The last read enqueues nothing, so this is the reply that lets the read counters
            // meet.
            case GET_SCAN_FAIL_LED:
                mNotiEntity.setLed_fail(response.isbResult() ? 1 : 0);
                mGetCallState.setResponsePlus();
                break;
            default:
                break;
        }

        if (mGetCallState.isEqualCallState()) {
            // The response count is reset while the request count stays at 8, so later replies
            // cannot make the counts equal again and fill the views a second time.
            mGetCallState.setResponse(0);
            setNotificationItem(mNotiEntity);
            hideProgress();
        }

        // The non-zero request guard stops this from firing during the read phase, when no writes
        // have been counted and both write counters are 0.
        if (mSetCallState.getRequest() != 0 && mSetCallState.isEqualCallState()) {
            hideProgress();
            setResult();
        }
    }

    @Override
    public void onResponseFail(RingCall call, Response response) {
        mDispatcher.finished(call);

        // Only a failed GET_SCAN_SUCCESS_LED gets this firmware message. The activity then
        // finishes with a result, and the values read so far are never shown. Any other failed
        // call hides the progress and shows the Bluetooth failure dialog.
        if (response.getRingInterface() == GET_SCAN_SUCCESS_LED) {
            showToast("Not support Scan Success Led, please update newest F/W", false);
            hideProgress();
            setResult();
        } else {
            hideProgress();
            showBluetoothFailed(this);
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        setResult();
    }

    /**
     * Compares the edited item with the snapshot and enqueues one write for each changed field.
     * The activity finishes from here only when no write is sent; otherwise it finishes when all
     * writes have been answered.
     */
    private void sendRingScannerNotification() {
        if (getBluetoothState() != 3) {
            showBluetoothFailed(this);
            return;
        }

        // The progress is hidden in onResponseSuccess once the write counts meet, or in
        // onResponseFail.
        showProgress("Notification Sending...", false);

        // This item is null until the read chain has completed, because getDeviceNotification
        // clears it before reading.
        NotificationEntity notificationEntity = getRingApplication().getNotificationItem();
        if (notificationEntity != null) {
            if (isDiffNotiBeepEnable(notificationEntity)) {
                // Each write carries the new value in a Request, which also marks it as a write
                // for mSetCallState.
                sendRingCall(SET_BEEP_ENABLE_NOTI, new Request(TextUtils.isEnable(notificationEntity.getBeeper_enable())));
            }
            if (isDiffNotiBeepVolume(notificationEntity))
                sendRingCall(SET_BEEP_VOLUME, new Request(notificationEntity.getBeeper_volume()));
            if (isDiffNotiPowerup(notificationEntity))
                sendRingCall(SET_POWER_ON_NOTI, new Request(TextUtils.isEnable(notificationEntity.getPower_up_beeps())));
            if (isDiffNotiLedEnable(notificationEntity))
                sendRingCall(SET_LED_ENABLE_NOTI, new Request(TextUtils.isEnable(notificationEntity.getLed_enable())));
            if (isDiffNotiSuccessBeeps(notificationEntity))
                sendRingCall(SET_SCAN_SUCCESS_BEEPS, new Request(notificationEntity.getScan_success_beeps() == 1));
            if (isDiffNotiFailBeeps(notificationEntity))
                sendRingCall(SET_SCAN_FAIL_BEEPS, new Request(notificationEntity.getScan_fail_beeps() == 1));
            if (isDiffNotiScanSuccessLed(notificationEntity))
                sendRingCall(SET_SCAN_SUCCESS_LED, new Request(notificationEntity.getLed_success() == 1));
            if (isDiffNotiScanFailLed(notificationEntity))
                sendRingCall(SET_SCAN_FAIL_LED, new Request(notificationEntity.getLed_fail() == 1));
            // When no field differs, no reply will arrive to finish the activity, so the result is
            // set here.
            if (mSetCallState.getRequest() == 0)
                setResult();
        } else {
            // With no completed read there is nothing to compare, so the activity finishes without
            // sending anything.
            setResult();
        }
    }
}
