/*
 * Reads the ring scanner's system settings over Bluetooth, lets the user edit them, and writes
 * back only the ones that changed. On entry a chain of GET calls runs, and each response fills one
 * field of mSysEntity. When the last response arrives, the entity is published to the application,
 * cloned into mPrevSystemItem as the baseline, and the widgets are filled. Widget listeners edit
 * the application's system item and store it back. On back press each field that differs from the
 * baseline is sent as a SET call. Two CallState counters tell when the reads and the writes are
 * complete.
 */
package ex.dev.tool.ringcontrol.scannersettings.system;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.bluetooth.BaseSettingActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.CallState;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Request;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.entity.SystemEntity;
import ex.dev.tool.ringcontrol.scannersettings.InputFilterMinMax;
import ex.dev.tool.ringcontrol.scannersettings.InputFilterRange;
import ex.dev.tool.ringcontrol.scannersettings.SpinnerAdapter;
import ex.dev.tool.ringcontrol.util.DebugUtil;

/**
 * Implements RingCall.RingCallback so that every dispatched call reports back to onResponseSuccess
 * or onResponseFail. Implements DialogInterface.OnClickListener so the activity itself can be
 * handed to showBluetoothFailed.
 */
public class SystemActivity extends BaseSettingActivity implements RingInterface, RingCall.RingCallback, DialogInterface.OnClickListener {

    private final String TAG = "SystemActivity";

    /**
     * Number of trigger timeout choices, labelled "1 sec" through "10 sec". Spinner index i stands
     * for a stored value of i + 1.
     */
    private final int TRIGGER_TIMEOUT_MAX = 10;
    /**
     * The sleep timeout field accepts at most five characters, which is exactly enough for the
     * largest allowed value, 60000.
     */
    private final int SLEEP_TIMEOUT_INPUT_LENGTH = 5;
    private final int SLEEP_TIMEOUT_MIN = 1;
    private final int SLEEP_TIMEOUT_MAX = 60000;
    /**
     * Bounds for the HID inter-character delay. The maximum becomes the seek bar's max, and the
     * minimum is applied in the progress listener.
     */
    private final int HID_DELAY_MIN = 0;
    private final int HID_DELAY_MAX = 250;
    /**
     * Maximum length of both the prefix and the suffix text fields.
     */
    private final int PREFIX_SUFFFIX_INPUT_LENGTH = 10;
    /**
     * Character bounds handed to InputFilterRange for prefix and suffix. ASCII 32 through 126 is
     * the printable range, from space to tilde.
     */
    private final static int PREFIX_SUFFIX_ASCII_MIN = 32;
    private final static int PREFIX_SUFFIX_ASCII_MAX = 126;

    /**
     * Dialog ids for showBatchDialog. The three mode ids have the values 1, 2 and 3, the same as
     * the batch modes that switchBatchMode maps to them, so a mode dialog can save its own
     * dialogId as the mode. Ids 4 and 5 are not modes.
     */
    private final int SHOWDLG_STANDARD_MODE = 1;
    private final int SHOWDLG_AUTO_MODE = 2;
    private final int SHOWDLG_USB_MODE = 3;
    private final int SHOWDLG_STANDARD_DATA_REMAIN = 4;
    private final int SHOWDLG_USB_DATA_REMOVE = 5;

    private Context mContext;
    /**
     * Container for every setting row. It stays hidden until the read chain has completed and
     * initViewData shows it, so no widget appears before device values exist.
     */
    private LinearLayout mLinearSystem;
    private LinearLayout mLinearTriggerTimeout;
    private LinearLayout mLinearSleep;
    private LinearLayout mLinearTransmit;
    private LinearLayout mLinearTerminator;
    private LinearLayout mLinearCenterWindow;
    private LinearLayout mLinearCenterWindowTolerance;
    private LinearLayout mLinearInverse;
    private LinearLayout mLinearBatchMode;
    /**
     * Kept as a field because convertOriginBatch must reset the batch spinner outside
     * initViewBatchMode.
     */
    private Spinner mBatchSpinner;
    private LinearLayout mLinearDeepSleepMode;
    private LinearLayout mLinearConnectAlert;
    private LinearLayout mLinearTriggerMode;
    private LinearLayout mLinearPoor1d;
    private LinearLayout mLinearPoorPdf;
    private LinearLayout mLinearReadingTolerance;
    private LinearLayout mLinearAimer;
    private LinearLayout mLinearIllumination;
    private LinearLayout mLinearDelayDecoding;
    private LinearLayout mLinearLockSpecialBarcode;


    /**
     * Fresh entity filled by the read chain, one field per GET response. It is published to the
     * application only after the last read arrives.
     */
    private SystemEntity mSysEntity;
    /**
     * Clone of the values as read from the device. Each isDiffSys* method compares against it, so
     * a setting is written back only when the user's value differs from what the device reported.
     */
    private SystemEntity mPrevSystemItem;

    public SystemActivity() {
    }

    /**
     * The views must be looked up before the read starts, because the completion of the read chain
     * calls initViewData, which uses those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_system );

        mContext = this;

        initView();

        readRingScannerSystem();
    }

    /**
     * super.onBackPressed runs first, then the changed settings are sent. The mode dialogs also
     * call this method to leave the page and push the new batch mode together with any other
     * edits.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        sendRingScannerSystem();
    }

    /**
     * Hides the sync progress indicator when the activity is torn down, whether or not a read or
     * write was still pending.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        hideProgress();
    }

    /**
     * Chooses how to leave the page after the writes. If batch mode 3 was the mode before or
     * after, it calls setBluetoothState(4) and goHome. Otherwise, entering mode 1 from another
     * mode also goes home. All remaining cases return RESULT_OK and finish. For example, 0 to 1
     * goes home, 1 to 1 finishes with OK, and 3 to 0 sets state 4 and goes home.
     */
    private void setResult() {
        int curBatchMode = getBatchMode();

        DebugUtil.Log(TAG, "setResult mPrevBatchMode: " + mPrevBatchMode + ", curBatchMode: " + curBatchMode);

        // getBatchMode returns -1 when there is no system item. That never matches 1 or 3, so then
        // only a previous mode of 3 leads home.
        if (mPrevBatchMode == 3 || curBatchMode == 3) {
            setBluetoothState(4);
            goHome();
        } else if (mPrevBatchMode != 1 && curBatchMode == 1) {
            goHome();
        } else {
            setResult( RESULT_OK );
            finish();
        }
    }

    /**
     * Each setting row is a layout reusing generic child ids such as textItem, spinnerItem and
     * checkItem, so later code searches inside the row view rather than the whole activity.
     */
    private void initView() {
        mLinearSystem = findViewById( R.id.linearSystem );
        mLinearTriggerTimeout = findViewById( R.id.sys_trigger_timeout );
        mLinearSleep = findViewById( R.id.sys_sleep_timeout );
        mLinearTransmit = findViewById( R.id.sys_transmit_barcode );
        mLinearTerminator = findViewById( R.id.sys_terminator );
        mLinearCenterWindow = findViewById( R.id.sys_center_window );
        mLinearCenterWindowTolerance = findViewById( R.id.sys_center_window_tolerance );
        mLinearInverse = findViewById( R.id.sys_inverse_barcode );
        mLinearBatchMode = findViewById( R.id.sys_batch_mode );
        mLinearDeepSleepMode = findViewById( R.id.sys_deep_sleep_mode );
        mLinearConnectAlert = findViewById( R.id.sys_connect_alert );
        mLinearTriggerMode = findViewById( R.id.sys_trigger_mode );
        mLinearPoor1d = findViewById( R.id.sys_poor_1d );
        mLinearPoorPdf = findViewById( R.id.sys_poor_pdf );
        mLinearReadingTolerance = findViewById( R.id.sys_decode_security );
        mLinearAimer = findViewById( R.id.sys_aimer );
        mLinearIllumination = findViewById( R.id.sys_illumination );
        mLinearDelayDecoding = findViewById( R.id.sys_delay_decoding );
        mLinearLockSpecialBarcode = findViewById(R.id.sys_special_barcode_lock);

        // Hidden here and shown again by initViewData once device values are available.
        mLinearSystem.setVisibility( View.GONE );
    }

    /**
     * onResponseSuccess reaches this method through setSystemItem on whatever thread the
     * dispatcher uses, so the view work is posted with runOnUiThread. Every initView* method
     * fetches the application's system item for itself.
     */
    private void initViewData() {
        runOnUiThread( new Runnable() {

            @Override
            public void run() {
                mLinearSystem.setVisibility( View.VISIBLE );

                initViewTriggerTimeout();
                initViewSleepTimeout();
                initViewTransmit();
                initViewPrefix();
                initViewSuffix();
                initViewTerminator();
                initViewCenterWindow();
                initViewInverse();
                initViewHidDelay();
                initViewBatchMode();
                initViewDeepSleepMode();
                initViewConnectAlert();
                initViewTriggerMode();
                initViewPoor1d();
                initViewPoorPdf();
                initViewReadingTolerance();
                initViewAimer();
                initViewIllumination();
                initViewDelayDecoding();
                initViewSpecialBarcodeLock();
            }
        } );

    }

    /**
     * The stored timeout is converted to a spinner index by subtracting one. For example, a stored
     * 3 selects index 2, labelled "3 sec".
     */
    private void initViewTriggerTimeout() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearTriggerTimeout.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.trigger_timeout ) );

        Spinner spinnerTimeout = mLinearTriggerTimeout.findViewById( R.id.spinnerItem );

        String[] arrayTimeout = new String[TRIGGER_TIMEOUT_MAX];
        for (int i = 0; i < TRIGGER_TIMEOUT_MAX; i++) {
            arrayTimeout[i] = String.format( "%d sec", i + 1 );
        }

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter( SystemActivity.this, arrayTimeout );
        spinnerTimeout.setAdapter( spinnerAdapter );

        spinnerTimeout.setSelection( systemEntity.getTrigger_timeout() - 1 );

        // Picking index 0 stores 1, and picking index 9 stores 10.
        spinnerTimeout.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                systemEntity.setTrigger_timeout( position + 1 );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );
    }

    /**
     * Input is limited by the length filter and by InputFilterMinMax built with SLEEP_TIMEOUT_MIN
     * and SLEEP_TIMEOUT_MAX. Every accepted keystroke is parsed and stored at once.
     */
    private void initViewSleepTimeout() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        EditText editSleep = mLinearSleep.findViewById( R.id.edit_sleep_timeout );
        editSleep.setText( String.valueOf( systemEntity.getSleep_timeout() ) );
        editSleep.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED );
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter( SLEEP_TIMEOUT_INPUT_LENGTH );
        FilterArray[1] = new InputFilterMinMax( SLEEP_TIMEOUT_MIN, SLEEP_TIMEOUT_MAX );
        editSleep.setFilters( FilterArray );

        editSleep.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String strInput = s.toString();

                // Empty text is skipped, so clearing the field keeps the last number stored.
                // Deleting "300" one character at a time stores 30, then 3, and the final empty
                // text leaves 3 in the entity.
                if (strInput.isEmpty()) {
                    return;
                }

                systemEntity.setSleep_timeout( Integer.parseInt( strInput ) );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
    }

    /**
     * Checkbox state is mapped to the entity's int flag: 1 when checked, 0 otherwise. The same
     * mapping is used by every checkbox row below.
     */
    private void initViewTransmit() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearTransmit.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.transmit_barcode_id ) );

        CheckBox checkBoxTransmit = mLinearTransmit.findViewById( R.id.checkItem );
        checkBoxTransmit.setChecked( systemEntity.getTransmit_barcode_id() == 1 );
        checkBoxTransmit.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                systemEntity.setTransmit_barcode_id( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );
            }
        } );
    }

    /**
     * The prefix field is found on the activity, not inside a row. When the device returned no
     * prefix, the field keeps its layout text.
     */
    private void initViewPrefix() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        EditText editPrefix = findViewById( R.id.edit_prefix );

        if (systemEntity.getPrefix() != null)
            editPrefix.setText( String.valueOf( systemEntity.getPrefix() ) );

        // Up to ten characters, each passed through InputFilterRange with the printable ASCII
        // bounds.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter( PREFIX_SUFFFIX_INPUT_LENGTH );
        FilterArray[1] = new InputFilterRange( PREFIX_SUFFIX_ASCII_MIN, PREFIX_SUFFIX_ASCII_MAX );

        editPrefix.setFilters( FilterArray );

        editPrefix.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strInput = s.toString();

                // Every change is stored, including clearing the field. The resulting empty string
                // counts as unset in isDiffSysPrefix.
                systemEntity.setPrefix( strInput );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
    }

    /**
     * Works exactly like initViewPrefix, but for the suffix field and the entity's suffix.
     */
    private void initViewSuffix() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        EditText editSuffix = findViewById( R.id.edit_suffix );

        if (systemEntity.getSuffix() != null)
            editSuffix.setText( String.valueOf( systemEntity.getSuffix() ) );

        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter( PREFIX_SUFFFIX_INPUT_LENGTH );
        FilterArray[1] = new InputFilterRange( PREFIX_SUFFIX_ASCII_MIN, PREFIX_SUFFIX_ASCII_MAX );

        editSuffix.setFilters( FilterArray );

        editSuffix.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strInput = s.toString();

                systemEntity.setSuffix( strInput );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
    }

    /**
     * The stored terminator value is used directly as the index into terminator_array. The array's
     * entries are therefore read by position, and the spinner position is stored back unchanged.
     */
    private void initViewTerminator() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearTerminator.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.terminator ) );

        Spinner spinnerTerminator = mLinearTerminator.findViewById( R.id.spinnerItem );

        String[] arrTerminator = getResources().getStringArray( R.array.terminator_array );
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter( SystemActivity.this, arrTerminator );

        spinnerTerminator.setAdapter( spinnerAdapter );

        spinnerTerminator.setSelection( systemEntity.getTerminator() );

        spinnerTerminator.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                systemEntity.setTerminator( position );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );
    }

    /**
     * The title view of this row is hidden and the name view is labelled. Each toggle rebuilds the
     * tolerance row with its new enabled state, and the row is also built once here with the
     * current state.
     */
    private void initViewCenterWindow() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        mLinearCenterWindow.findViewById( R.id.textTitle ).setVisibility(View.GONE);
        ( (TextView) mLinearCenterWindow.findViewById( R.id.textName ) ).setText( getResources().getString( R.string.center_window ) );

        Switch swCenterWindow = mLinearCenterWindow.findViewById( R.id.switchCode );
        swCenterWindow.setChecked( systemEntity.getCenter_window() == 1 );
        swCenterWindow.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                systemEntity.setCenter_window( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );

                initViewCenterWindowTolerance( systemEntity.getCenter_window() == 1 ? true : false );
            }
        } );

        initViewCenterWindowTolerance( systemEntity.getCenter_window() == 1 ? true : false );
    }

    /**
     * Rebuilds the tolerance spinner on every call. It has eleven entries, 0 through 100 in steps
     * of ten. The enabled flag is applied to the row, its label, the spinner and the adapter
     * alike.
     */
    private void initViewCenterWindowTolerance(boolean isEnable) {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        mLinearCenterWindowTolerance.setEnabled( isEnable );
        ( (TextView) mLinearCenterWindowTolerance.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.center_window_tolerance ) );
        mLinearCenterWindowTolerance.findViewById( R.id.textItem ).setEnabled( isEnable );

        Spinner spinnerTolerance = mLinearCenterWindowTolerance.findViewById( R.id.spinnerItem );
        spinnerTolerance.setEnabled( isEnable );
        String[] arrayTolorance = new String[11];
        for (int i = 0; i < 11; i++) {
            arrayTolorance[i] = String.format( "%d", i * 10 );
        }

        SpinnerAdapter spinnerAdapter = new SpinnerAdapter( SystemActivity.this, arrayTolorance );
        spinnerTolerance.setAdapter( spinnerAdapter );

        spinnerAdapter.setSpinnerEnable( isEnable );

        // The stored percentage is divided by ten to get the index. A stored 30 selects index 3,
        // while a stored 35 also gives index 3 through integer division and shows "30". A stored 0
        // selects index 0.
        spinnerTolerance.setSelection( systemEntity.getCenter_window_tolerance() == 0 ? 0 : systemEntity.getCenter_window_tolerance() / 10 );
        spinnerTolerance.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The index is multiplied back by ten, so picking index 4 stores 40.
                systemEntity.setCenter_window_tolerance( position * 10 );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );
    }

    /**
     * The inverse mode value is used directly as the index into inverse_mode_array, and the
     * position is stored back unchanged.
     */
    private void initViewInverse() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearInverse.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.inverse_mode ) );

        Spinner spinnerInverse = mLinearInverse.findViewById( R.id.spinnerItem );

        String[] arrInverse = getResources().getStringArray( R.array.inverse_mode_array );
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter( SystemActivity.this, arrInverse );

        spinnerInverse.setAdapter( spinnerAdapter );

        spinnerInverse.setSelection( systemEntity.getInverse_barcode() );

        spinnerInverse.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                systemEntity.setInverse_barcode( position );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );
    }

    /**
     * The seek bar covers 0 to HID_DELAY_MAX. The label next to it is formatted with
     * R.string.hid_inter_char_delay and the current value.
     */
    private void initViewHidDelay() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        final TextView text = findViewById( R.id.text_hid_delay );

        final SeekBar seekbar = findViewById( R.id.seekBar_hid_delay );
        seekbar.setMax( HID_DELAY_MAX );
        seekbar.setProgress( systemEntity.getHid_inter_char_delay() );
        text.setText( getString( R.string.hid_inter_char_delay,
                systemEntity.getHid_inter_char_delay() ) );

        seekbar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Any progress below HID_DELAY_MIN is raised to it before being stored. The label
                // is refreshed from the entity so it shows the stored value.
                if (progress < HID_DELAY_MIN)
                    progress = HID_DELAY_MIN;
                seekBar.setProgress( progress );

                systemEntity.setHid_inter_char_delay( progress );

                text.setText( getString( R.string.hid_inter_char_delay,
                        systemEntity.getHid_inter_char_delay() ) );

                getRingApplication().setSystemItem( systemEntity );
            }
        } );
    }

    /**
     * Batch mode as it was when the row was built. setResult compares it with the final mode. It
     * stays 0 if the row was never built.
     */
    private int mPrevBatchMode;
    /**
     * Uses the shared mOnItemSelector instead of an anonymous listener so that convertOriginBatch
     * can detach and reattach the same instance.
     */
    private void initViewBatchMode() {
        SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearBatchMode.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.batch_mode ) );

        mBatchSpinner = mLinearBatchMode.findViewById( R.id.spinnerItem );

        String[] arrBatchMode = getResources().getStringArray( R.array.batch_mode_array );
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(SystemActivity.this, arrBatchMode);

        mBatchSpinner.setAdapter( spinnerAdapter );

        mPrevBatchMode = systemEntity.getBatch_mode();
        // A stored mode with no matching entry falls back to 0. With four entries, for example, a
        // stored 4 becomes 0.
        if (mPrevBatchMode > arrBatchMode.length - 1) {
            mPrevBatchMode = 0;
        }

        // The initial selection is set without animation and before the listener is attached.
        mBatchSpinner.setSelection( mPrevBatchMode, false );
        mBatchSpinner.setOnItemSelectedListener( mOnItemSelector );
    }

    /**
     * Does nothing when there is no system item. Otherwise it updates only the batch mode and
     * stores the item back.
     */
    private void saveBatchMode(int mode) {
        SystemEntity systemEntity = getRingApplication().getSystemItem();
        if (systemEntity == null)
            return;
        systemEntity.setBatch_mode( mode );
        getRingApplication().setSystemItem( systemEntity );
    }

    /**
     * Reads the mode from the application's system item rather than the spinner. -1 means there is
     * no item and never equals a spinner position.
     */
    private int getBatchMode() {
        SystemEntity systemEntity = getRingApplication().getSystemItem();
        if (systemEntity != null)
            return systemEntity.getBatch_mode();
        else
            return -1;
    }

    /**
     * Compares the newly picked position with the stored mode, not with mPrevBatchMode. When the
     * stored mode is 1 or 3, the ring is first asked how many barcodes it holds, and any positive
     * count diverts to checkStoredBatch. For example, with stored mode 3, five barcodes held and
     * position 0 picked, the data remove dialog opens for position 0. With stored mode 0 and
     * position 2, the auto mode dialog opens.
     */
    AdapterView.OnItemSelectedListener mOnItemSelector = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int curBatchMode = getBatchMode();
            boolean isCurUsbMode = (curBatchMode == 3);
            boolean isCurStandardMode = (curBatchMode == 1);

            if (isCurUsbMode | isCurStandardMode) {
                // The count comes from the ring through the static mRingManager of
                // BaseBluetoothActivity, read synchronously on the selection callback.
                int barcodeCount = BaseBluetoothActivity.mRingManager.getSysNumberOfStoredBarcodes();
                DebugUtil.Log(TAG, "getSysNumberOfStoredBarcodes : " + barcodeCount);

                if (barcodeCount > 0) {
                    checkStoredBatch(curBatchMode, position);
                    return;
                }
            }

            DebugUtil.Log(TAG, "curBatchMode : " + position);
            // Re-picking the stored mode does nothing.
            if (curBatchMode != position)
                switchBatchMode(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    /**
     * With stored data, mode 1 only offers OK, which reverts the spinner. Mode 3 offers OK, which
     * goes on with the chosen mode as switchBatchMode does, or CANCEL, which reverts.
     */
    private void checkStoredBatch(int curBatchMode, int position) {
        // Only modes 1 and 3 reach this method. Mode 1 ignores the picked position because its
        // single button only reverts the spinner.
        if (curBatchMode == 1) {
            showBatchDialog(SHOWDLG_STANDARD_DATA_REMAIN, 0);
            return;
        }

        if (curBatchMode == 3) {
            showBatchDialog(SHOWDLG_USB_DATA_REMOVE, position);
        }
    }

    /**
     * Mode 0 is saved at once with no dialog and without leaving the page. Modes 1, 2 and 3 each
     * need confirmation in a dialog. Any other position does nothing.
     */
    private void switchBatchMode(int position) {
        switch (position) {
            case 2:
                showBatchDialog(SHOWDLG_AUTO_MODE, 0);
                break;

            case 1:
                showBatchDialog(SHOWDLG_STANDARD_MODE, 0);
                break;

            case 0:
                saveBatchMode(position);
                break;

            case 3:
                showBatchDialog(SHOWDLG_USB_MODE, 0);
                break;
        }
    }

    /**
     * The dialogId parameter selects the dialog, and for the three mode dialogs it is also the
     * mode saved. curPosition is used only by SHOWDLG_USB_DATA_REMOVE to go on with the chosen mode.
     */
    private void showBatchDialog(final int dialogId, final int curPosition) {
        // Any open progress indicator is hidden before the dialog appears.
        hideProgress();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogGStyle);
        // The dialog cannot be dismissed by back or by an outside touch. Every path out goes
        // through one of its buttons, each of which either reverts the spinner or saves and
        // leaves.
        builder.setCancelable(false);

        switch (dialogId) {
            case SHOWDLG_STANDARD_DATA_REMAIN:
                builder.setTitle(getResources().getString(R.string.data_remains));
                builder.setMessage(getResources().getString(R.string.data_remains_content));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        convertOriginBatch();
                    }
                });
                break;

            case SHOWDLG_USB_DATA_REMOVE:
                builder.setTitle(getResources().getString(R.string.data_remove));
                builder.setMessage(getResources().getString(R.string.data_remove_content));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The chosen mode goes on as if picked with no stored data: mode 0 is
                        // saved, modes 1, 2 and 3 open their own dialog.
                        switchBatchMode(curPosition);
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        convertOriginBatch();
                    }
                });
                break;

            // OK saves mode 1 and leaves through onBackPressed. With a different previous mode,
            // setResult then returns to the home activity.
            case SHOWDLG_STANDARD_MODE:
                builder.setTitle(getResources().getString(R.string.standard_mode));
                builder.setMessage(getResources().getString(R.string.standard_mode_content));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveBatchMode(dialogId);
                        onBackPressed();
                    }
                });
                break;

            // The message is formatted with the supported device name from RingApplication. OK
            // saves mode 2 and leaves through onBackPressed.
            case SHOWDLG_AUTO_MODE:
                builder.setTitle(getResources().getString(R.string.auto_mode));
                builder.setMessage(getResources().getString(R.string.auto_mode_content, RingApplication.getSupportDeviceName()));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveBatchMode(dialogId);
                        onBackPressed();
                    }
                });
                break;

            // REBOOT saves mode 3 and leaves. setResult sees mode 3 and calls setBluetoothState(4)
            // before going home. CANCEL restores the spinner.
            case SHOWDLG_USB_MODE:
                builder.setTitle(getResources().getString(R.string.usb_mode));
                builder.setMessage(getResources().getString(R.string.usb_mode_content, RingApplication.getSupportDeviceName()));
                builder.setPositiveButton("REBOOT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveBatchMode(dialogId);
                        onBackPressed();
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        convertOriginBatch();
                    }
                });
                break;
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing RingControlActivity to the front and closes the
     * activities above it. This activity also finishes itself.
     */
    private void goHome() {
        Intent intent = new Intent(this, RingControlActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Restores the spinner to the stored mode, which dialogs change only on confirmation. The
     * listener is removed during setSelection so the restore does not reach mOnItemSelector and
     * reopen a dialog, then it is reattached.
     */
    private void convertOriginBatch() {
        mBatchSpinner.setOnItemSelectedListener( null );

        SystemEntity systemEntity = getRingApplication().getSystemItem();
        mBatchSpinner.setSelection( systemEntity.getBatch_mode(), false );
        mBatchSpinner.setOnItemSelectedListener( mOnItemSelector );
    }

    /**
     * Checkbox for the deep sleep flag, stored as 1 or 0 like the other checkbox rows.
     */
    private void initViewDeepSleepMode() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearDeepSleepMode.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.deep_sleep_mode ) );

        CheckBox checkBoxDeepsleemp = mLinearDeepSleepMode.findViewById( R.id.checkItem );
        checkBoxDeepsleemp.setChecked( systemEntity.getDeep_sleep_mode() == 1 );
        checkBoxDeepsleemp.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                systemEntity.setDeep_sleep_mode( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );
            }
        } );
    }

    /**
     * Checkbox for the connect alert flag. It is written as a boolean request when it differs from
     * the baseline.
     */
    private void initViewConnectAlert() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearConnectAlert.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.connect_alert ) );

        CheckBox checkBoxConnectAlert = mLinearConnectAlert.findViewById( R.id.checkItem );
        checkBoxConnectAlert.setChecked( systemEntity.getConnect_alert() == 1 );
        checkBoxConnectAlert.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                systemEntity.setConnect_alert( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );
            }
        } );
    }

    /**
     * The trigger mode value is used directly as the index into trigger_mode_array, and the
     * position is stored back unchanged.
     */
    private void initViewTriggerMode() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearTriggerMode.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.trigger_mode ) );

        Spinner spinnerTriggerMode = mLinearTriggerMode.findViewById( R.id.spinnerItem );

        String[] arrayTriggerMode = getResources().getStringArray( R.array.trigger_mode_array );
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter( SystemActivity.this, arrayTriggerMode );
        spinnerTriggerMode.setAdapter( spinnerAdapter );

        spinnerTriggerMode.setSelection( systemEntity.getTrigger_mode() );

        spinnerTriggerMode.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                systemEntity.setTrigger_mode( position );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );
    }

    /**
     * Checkbox for the poor quality 1D flag.
     */
    private void initViewPoor1d() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearPoor1d.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.poor_1d ) );

        CheckBox checkBoxPoor1d = mLinearPoor1d.findViewById( R.id.checkItem );
        checkBoxPoor1d.setChecked( systemEntity.getPoor_qual_1d() == 1 );
        checkBoxPoor1d.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                systemEntity.setPoor_qual_1d( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );
            }
        } );
    }

    /**
     * Checkbox for the poor quality PDF flag.
     */
    private void initViewPoorPdf() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearPoorPdf.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.poor_pdf ) );

        CheckBox checkBoxPoorPdf = mLinearPoorPdf.findViewById( R.id.checkItem );
        checkBoxPoorPdf.setChecked( systemEntity.getPoor_qual_pdf() == 1 );
        checkBoxPoorPdf.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                systemEntity.setPoor_qual_pdf( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );
            }
        } );
    }

    /**
     * The reading tolerance value is used directly as the index into reading_tolerance_array.
     */
    private void initViewReadingTolerance() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearReadingTolerance.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.reading_tolerance ) );

        Spinner spinnerReadingTolerance = mLinearReadingTolerance.findViewById( R.id.spinnerItem );

        String[] arrayReadingTolerance = getResources().getStringArray( R.array.reading_tolerance_array );
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter( SystemActivity.this, arrayReadingTolerance );
        spinnerReadingTolerance.setAdapter( spinnerAdapter );

        spinnerReadingTolerance.setSelection( systemEntity.getReading_tolerance() );

        spinnerReadingTolerance.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                systemEntity.setReading_tolerance( position );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );
    }

    /**
     * Checkbox for the aimer flag.
     */
    private void initViewAimer() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearAimer.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.aimer ) );

        CheckBox checkBoxAimer = mLinearAimer.findViewById( R.id.checkItem );
        checkBoxAimer.setChecked( systemEntity.getAimer() == 1 );
        checkBoxAimer.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                systemEntity.setAimer( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );
            }
        } );
    }

    /**
     * Checkbox for the illumination flag.
     */
    private void initViewIllumination() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearIllumination.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.illumination ) );

        CheckBox checkBoxIllumination = mLinearIllumination.findViewById( R.id.checkItem );
        checkBoxIllumination.setChecked( systemEntity.getIllumination() == 1 );
        checkBoxIllumination.setOnCheckedChangeListener( new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                systemEntity.setIllumination( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );
            }
        } );
    }

    /**
     * Labels come from delay_decoding_array, and values come from the parallel
     * delay_decoding_value_array. The two helper methods translate between a stored value and a
     * spinner index, so both arrays must list the same entries in the same order.
     */
    private void initViewDelayDecoding() {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearDelayDecoding.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.delay_decoding ) );

        Spinner spinnerDelayDecoding = mLinearDelayDecoding.findViewById( R.id.spinnerItem );

        String[] arrayDelayDecoding = getResources().getStringArray( R.array.delay_decoding_array );
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter( SystemActivity.this, arrayDelayDecoding );
        spinnerDelayDecoding.setAdapter( spinnerAdapter );

        // A value that is not listed in the value array selects index 0.
        spinnerDelayDecoding.setSelection( getIndexDelayDecoding( systemEntity.getDelay_before_decoding() ) );

        spinnerDelayDecoding.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The picked index is turned back into its listed value before it is stored.
                systemEntity.setDelay_before_decoding( getValueDelayDecoding( position ) );
                getRingApplication().setSystemItem( systemEntity );
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        } );
    }

    /**
     * Checkbox for the special barcode lock flag. It is the last setting in the read chain.
     */
    private void initViewSpecialBarcodeLock()
    {
        final SystemEntity systemEntity = getRingApplication().getSystemItem();

        ( (TextView) mLinearLockSpecialBarcode.findViewById( R.id.textItem ) ).setText( getResources().getString( R.string.lock_specialbarcode ) );

        final CheckBox checkBoxLockSpecialBarcode = mLinearLockSpecialBarcode.findViewById(R.id.checkItem);
        checkBoxLockSpecialBarcode.setChecked(systemEntity.getLock_special_barcode() == 1);
        checkBoxLockSpecialBarcode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                systemEntity.setLock_special_barcode( isChecked ? 1 : 0 );
                getRingApplication().setSystemItem( systemEntity );
            }
        });
    }

    /**
     * Linear search that compares each listed value with the decimal text of the stored value. A
     * stored 100 matches the entry "100". With no match it returns 0, the first entry.
     */
    private int getIndexDelayDecoding(int value) {
        String[] arrayValue = getResources().getStringArray( R.array.delay_decoding_value_array );

        for (int i = 0; i < arrayValue.length; i++) {
            if (arrayValue[i].equalsIgnoreCase( String.valueOf( value ) )) {
                return i;
            }
        }

        return 0;
    }

    /**
     * The index must lie within the value array, and the entry must parse as an int.
     */
    private int getValueDelayDecoding(int index) {
        String[] arrayValue = getResources().getStringArray( R.array.delay_decoding_value_array );

        return Integer.parseInt( arrayValue[index] );
    }

    /**
     * Start time of the read chain. It is used only for the elapsed-time log after the last read.
     */
    private long read_start_time = 0;
    private void readRingScannerSystem() {
        read_start_time = System.currentTimeMillis();
        getDeviceSystem();
    }

    /**
     * Bluetooth state 3 is required; otherwise the failure dialog is shown and nothing is read.
     * The application's system item is cleared to null first, so until the chain completes,
     * sendRingScannerSystem finds no item and leaves without writing.
     */
    private void getDeviceSystem() {
        if (getBluetoothState() != 3) {
            showBluetoothFailed( this );
            return;
        }

        getRingApplication().setSystemItem( null );
        mSysEntity = new SystemEntity();

        showProgress( "System Sync...", false );

        // Starts the read chain with GET_TRIGGER_TIMEOUT. The rest follows from onResponseSuccess.
        sendRingCall( GET_TRIGGER_TIMEOUT, null );
    }

    /**
     * Publishes the read values, then clones them into mPrevSystemItem before any widget is built.
     * Listeners edit the published object, so the clone keeps a separate baseline. If clone
     * throws, the baseline keeps whatever it held before.
     */
    private void setSystemItem(SystemEntity systemEntity) {
        getRingApplication().setSystemItem( systemEntity );
        try {
            mPrevSystemItem = (SystemEntity) systemEntity.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        initViewData();
    }

    /**
     * Runs on leaving the page. It needs Bluetooth state 3, and with no system item it goes
     * straight to setResult. Otherwise it enqueues one SET call for each field that differs from
     * the baseline. Int flags are sent as booleans, where 1 means true.
     */
    private void sendRingScannerSystem() {
        if (getBluetoothState() != 3) {
            showBluetoothFailed( this );
            return;
        }

        showProgress( "System Sending...", false );

        SystemEntity systemEntity = getRingApplication().getSystemItem();

        if (systemEntity == null) {
            setResult();
            return;
        }

        if (isDiffSysTriggerTimeout( systemEntity ))
            sendRingCall( SET_TRIGGER_TIMEOUT, new Request( systemEntity.getTrigger_timeout() ) );

        if (isDiffSysSleepTimeout( systemEntity ))
            sendRingCall( SET_SLEEP_TIMEOUT, new Request( systemEntity.getSleep_timeout() ) );

        if (isDiffSysTransmitBarcodeId( systemEntity ))
            sendRingCall( SET_TRANSMIT_BARCODEID, new Request( systemEntity.getTransmit_barcode_id() == 1 ? true : false ) );

        if (isDiffSysPrefix( systemEntity ))
            sendRingCall( SET_SCAN_PREFIX, new Request( systemEntity.getPrefix() ) );

        if (isDiffSysSuffix( systemEntity ))
            sendRingCall( SET_SCAN_SUFFIX, new Request( systemEntity.getSuffix() ) );

        if (isDiffSysTerminator( systemEntity ))
            sendRingCall( SET_SCAN_TERMINATOR, new Request( systemEntity.getTerminator() ) );

        if (isDiffSysCenterWindow( systemEntity ))
            sendRingCall( SET_SCAN_CENTER_WINDOW, new Request( systemEntity.getCenter_window() == 1 ? true : false ) );

        if (isDiffSysCenterWindowTolerance( systemEntity ))
            sendRingCall( SET_SCAN_CENTER_WINDOW_TOLERANCE, new Request( systemEntity.getCenter_window_tolerance() ) );

        if (isDiffSysInverseBarcode( systemEntity ))
            sendRingCall( SET_SCAN_INVERSE_BARCODE, new Request( systemEntity.getInverse_barcode() ) );

        if (isDiffSysHidDelay( systemEntity ))
            sendRingCall( SET_BT_HID_INTER_DELAY, new Request( systemEntity.getHid_inter_char_delay() ) );

        if (isDiffSysBatchMode( systemEntity ))
            sendRingCall( SET_BATCH_MODE, new Request( systemEntity.getBatch_mode() ) );

        if (isDiffSysDeepSleepMode( systemEntity ))
            sendRingCall( SET_DEEP_SLEEP_MODE, new Request( systemEntity.getDeep_sleep_mode() == 1 ? true : false ) );

        if (isDiffSysConnectAlert( systemEntity ))
            sendRingCall( SET_BT_CONNECT_ALERT, new Request( systemEntity.getConnect_alert() == 1 ? true : false ) );

        if (isDiffSysTriggerMode( systemEntity ))
            sendRingCall( SET_TRIGGER_MODE, new Request( systemEntity.getTrigger_mode() ) );

        if (isDiffSysPoor1D( systemEntity ))
            sendRingCall( SET_POOR_1D, new Request( systemEntity.getPoor_qual_1d() == 1 ? true : false ) );

        if (isDiffSysPoorPDF( systemEntity ))
            sendRingCall( SET_POOR_PDF, new Request( systemEntity.getPoor_qual_pdf() == 1 ? true : false ) );

        if (isDiffSysReadingTolerance( systemEntity ))
            sendRingCall( SET_READING_TOLERANCE, new Request( systemEntity.getReading_tolerance() ) );

        if (isDiffSysAimer( systemEntity ))
            sendRingCall( SET_AIMER, new Request( systemEntity.getAimer() == 1 ? true : false ) );

        if (isDiffSysIllumination( systemEntity ))
            sendRingCall( SET_ILLUMINATION, new Request( systemEntity.getIllumination() == 1 ? true : false ) );

        if (isDiffSysDelayDecoding( systemEntity ))
            sendRingCall( SET_DELAY_DECODING, new Request( systemEntity.getDelay_before_decoding() ) );

        if (isDiffSysLockSpecialBarcode(systemEntity))
            sendRingCall(SET_LOCK_SPECIAL_BARCODE, new Request(systemEntity.getLock_special_barcode() == 1 ? true : false) );

        // With no differences there are no SET calls, so the page closes now. Otherwise
        // onResponseSuccess calls setResult once every write has answered. For example, if only
        // the aimer changed, there is one SET request and setResult follows its response.
        if (mSetCallState.getRequest() == 0) {
            setResult();
        }
    }

    /******************************************* Compare Setting Value START ******************************************************/
    private boolean isDiffSysTriggerTimeout(SystemEntity systemEntity) {
        // Each isDiffSys* method logs both values and compares one field against mPrevSystemItem
        // with !=. All of them rely on mPrevSystemItem having been set by setSystemItem.
        DebugUtil.Log( TAG, "isDiffSysTriggerTimeout cur :" + systemEntity.getTrigger_timeout() + " prev :" + mPrevSystemItem.getTrigger_timeout() );
        return (systemEntity.getTrigger_timeout() != mPrevSystemItem.getTrigger_timeout() ? true : false);
    }

    private boolean isDiffSysSleepTimeout(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysSleepTimeout cur :" + systemEntity.getSleep_timeout() + " prev :" + mPrevSystemItem.getSleep_timeout() );
        return (systemEntity.getSleep_timeout() != mPrevSystemItem.getSleep_timeout() ? true : false);
    }

    private boolean isDiffSysTransmitBarcodeId(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysTransmitBarcodeId cur :" + systemEntity.getTransmit_barcode_id() + " prev :" + mPrevSystemItem.getTransmit_barcode_id() );
        return (systemEntity.getTransmit_barcode_id() != mPrevSystemItem.getTransmit_barcode_id() ? true : false);
    }

    private boolean isDiffSysPrefix(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysPrefix cur :" + systemEntity.getPrefix() + " prev :" + mPrevSystemItem.getPrefix() );
        // Null and empty count as the same unset prefix. A change only in letter case is sent.
        if (systemEntity.getPrefix() == null || systemEntity.getPrefix().isEmpty())
            if (mPrevSystemItem.getPrefix() == null || mPrevSystemItem.getPrefix().isEmpty())
                return false;
            else
                return true;
        else
            return (!systemEntity.getPrefix().equals( mPrevSystemItem.getPrefix() ));
    }

    private boolean isDiffSysSuffix(SystemEntity systemEntity) {
        // Examples: a previous empty suffix and a current null suffix gives false. A previous "#"
        // and a current empty suffix gives true, so the empty suffix is sent.
        DebugUtil.Log( TAG, "isDiffSysSuffix cur :" + systemEntity.getSuffix() + " prev :" + mPrevSystemItem.getSuffix() );
        // Same rule as the prefix: null equals empty, and case counts.
        if (systemEntity.getSuffix() == null || systemEntity.getSuffix().isEmpty())
            if (mPrevSystemItem.getSuffix() == null || mPrevSystemItem.getSuffix().isEmpty())
                return false;
            else
                return true;
        else
            return (systemEntity.getSuffix() != null && !systemEntity.getSuffix().equals( mPrevSystemItem.getSuffix() ));
    }

    private boolean isDiffSysTerminator(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysTerminator cur :" + systemEntity.getTerminator() + " prev :" + mPrevSystemItem.getTerminator() );
        return (systemEntity.getTerminator() != mPrevSystemItem.getTerminator() ? true : false);
    }

    private boolean isDiffSysCenterWindow(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysCenterWindow cur :" + systemEntity.getCenter_window() + " prev :" + mPrevSystemItem.getCenter_window() );
        return (systemEntity.getCenter_window() != mPrevSystemItem.getCenter_window() ? true : false);
    }

    /**
     * Compares stored percentages, which the spinner only ever writes as multiples of ten.
     */
    private boolean isDiffSysCenterWindowTolerance(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysCenterWindowTolerance cur :" + systemEntity.getCenter_window_tolerance() + " prev :" + mPrevSystemItem.getCenter_window_tolerance() );
        return (systemEntity.getCenter_window_tolerance() != mPrevSystemItem.getCenter_window_tolerance() ? true : false);
    }

    private boolean isDiffSysInverseBarcode(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysInverseBarcode cur :" + systemEntity.getInverse_barcode() + " prev :" + mPrevSystemItem.getInverse_barcode() );
        return (systemEntity.getInverse_barcode() != mPrevSystemItem.getInverse_barcode() ? true : false);
    }

    private boolean isDiffSysHidDelay(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysHidDelay cur :" + systemEntity.getHid_inter_char_delay() + " prev :" + mPrevSystemItem.getHid_inter_char_delay() );
        return (systemEntity.getHid_inter_char_delay() != mPrevSystemItem.getHid_inter_char_delay() ? true : false);
    }

    private boolean isDiffSysBatchMode(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysBatchMode cur :" + systemEntity.getBatch_mode() + " prev :" + mPrevSystemItem.getBatch_mode() );
        // A change here sends SET_BATCH_MODE together with the other edits. After the writes,
        // setResult compares mPrevBatchMode with the new mode to choose the exit path.
        return (systemEntity.getBatch_mode() != mPrevSystemItem.getBatch_mode() ? true : false);
    }

    private boolean isDiffSysDeepSleepMode(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysDeepSleepMode cur :" + systemEntity.getDeep_sleep_mode() + " prev :" + mPrevSystemItem.getDeep_sleep_mode() );
        return (systemEntity.getDeep_sleep_mode() != mPrevSystemItem.getDeep_sleep_mode() ? true : false);
    }

    private boolean isDiffSysConnectAlert(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysConnectAlert cur :" + systemEntity.getConnect_alert() + " prev :" + mPrevSystemItem.getConnect_alert() );
        return (systemEntity.getConnect_alert() != mPrevSystemItem.getConnect_alert() ? true : false);
    }

    private boolean isDiffSysTriggerMode(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysTriggerMode cur :" + systemEntity.getTrigger_mode() + " prev :" + mPrevSystemItem.getTrigger_mode() );
        return (systemEntity.getTrigger_mode() != mPrevSystemItem.getTrigger_mode() ? true : false);
    }

    private boolean isDiffSysPoor1D(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysPoor1D cur :" + systemEntity.getPoor_qual_1d() + " prev :" + mPrevSystemItem.getPoor_qual_1d() );
        return (systemEntity.getPoor_qual_1d() != mPrevSystemItem.getPoor_qual_1d() ? true : false);
    }

    private boolean isDiffSysPoorPDF(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysPoorPDF cur :" + systemEntity.getPoor_qual_pdf() + " prev :" + mPrevSystemItem.getPoor_qual_pdf() );
        return (systemEntity.getPoor_qual_pdf() != mPrevSystemItem.getPoor_qual_pdf() ? true : false);
    }

    private boolean isDiffSysReadingTolerance(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysReadingTolerance cur :" + systemEntity.getReading_tolerance() + " prev :" + mPrevSystemItem.getReading_tolerance() );
        return (systemEntity.getReading_tolerance() != mPrevSystemItem.getReading_tolerance() ? true : false);
    }

    private boolean isDiffSysAimer(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysAimer cur :" + systemEntity.getAimer() + " prev :" + mPrevSystemItem.getAimer() );
        return (systemEntity.getAimer() != mPrevSystemItem.getAimer() ? true : false);
    }

    private boolean isDiffSysIllumination(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysIllumination cur :" + systemEntity.getIllumination() + " prev :" + mPrevSystemItem.getIllumination() );
        return (systemEntity.getIllumination() != mPrevSystemItem.getIllumination() ? true : false);
    }

    private boolean isDiffSysDelayDecoding(SystemEntity systemEntity) {
        DebugUtil.Log( TAG, "isDiffSysDelayDecoding cur :" + systemEntity.getDelay_before_decoding() + " prev :" + mPrevSystemItem.getDelay_before_decoding() );
        return (systemEntity.getDelay_before_decoding() != mPrevSystemItem.getDelay_before_decoding() ? true : false);
    }

    private boolean isDiffSysLockSpecialBarcode(SystemEntity systemEntity)
    {
        DebugUtil.Log(TAG, "isDiffSysLockSpecialBarcode cur :" + systemEntity.getLock_special_barcode() + " prev :" + mPrevSystemItem.getLock_special_barcode() );
        return (systemEntity.getLock_special_barcode() != mPrevSystemItem.getLock_special_barcode() ? true : false);
    }
    /******************************************* Compare Setting Value END ******************************************************/

    private CallState mGetCallState = new CallState();
    /**
     * mGetCallState counts read calls and mSetCallState counts write calls. sendRingCall raises
     * the request counts, onResponseSuccess raises the response counts, and completion is checked
     * with isEqualCallState.
     */
    private CallState mSetCallState = new CallState();
    /**
     * Classifies the call by its request: null counts as a read, and anything else counts as a
     * write. GET calls must therefore pass null and SET calls a Request, or the two counters mix.
     * The method is synchronized because it is called both from the send path and from response
     * callbacks.
     */
    private synchronized void sendRingCall(int ringInterface, Request request) {
        if (request == null)
            mGetCallState.setRequestPlus();
        else
            mSetCallState.setRequestPlus();

        // The activity is passed as the callback, so the dispatcher reports this call's result to
        // onResponseSuccess or onResponseFail.
        RingCall ringCall = new RingCall( SystemActivity.this, ringInterface, request, this );
        mDispatcher.enqueue( ringCall );
    }

    @Override
    public void onResponseSuccess(RingCall ringCall, Response response) {
        // Read responses each store one value and enqueue the next GET before counting themselves,
        // so read requests stay one ahead of responses until the last read. Write responses only
        // count themselves.
        DebugUtil.Log( TAG, "onResponseSuccess interface : " + response.getRingInterface() + ", Que Count : " + mDispatcher.getCallCount() );
        // Each read response requests the next setting in the chain
        switch (response.getRingInterface()) {
            // First of 21 reads. Trigger timeout is stored as the plain int result.
            case GET_TRIGGER_TIMEOUT:
                mSysEntity.setTrigger_timeout( response.getnResult() );
                sendRingCall( GET_SLEEP_TIMEOUT, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_SLEEP_TIMEOUT:
                mSysEntity.setSleep_timeout( response.getnResult() );
                sendRingCall( GET_TRANSMIT_BARCODEID, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_TRANSMIT_BARCODEID:
                // Flag settings arrive as boolean results and are stored as 1 or 0 to match the
                // widgets.
                mSysEntity.setTransmit_barcode_id( response.isbResult() ? 1 : 0 );
                sendRingCall( GET_SCAN_PREFIX, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_SCAN_PREFIX:
                mSysEntity.setPrefix( response.getStrResult() );
                sendRingCall( GET_SCAN_SUFFIX, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_SCAN_SUFFIX:
                mSysEntity.setSuffix( response.getStrResult() );
                sendRingCall( GET_SCAN_TERMINATOR, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_SCAN_TERMINATOR:
                mSysEntity.setTerminator( response.getnResult() );
                sendRingCall( GET_SCAN_CENTER_WINDOW, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_SCAN_CENTER_WINDOW:
                mSysEntity.setCenter_window( response.isbResult() ? 1 : 0 );
                sendRingCall( GET_SCAN_CENTER_WINDOW_TOLERANCE, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_SCAN_CENTER_WINDOW_TOLERANCE:
                mSysEntity.setCenter_window_tolerance( response.getnResult() );
                sendRingCall( GET_SCAN_INVERSE_BARCODE, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_SCAN_INVERSE_BARCODE:
                mSysEntity.setInverse_barcode( response.getnResult() );
                sendRingCall( GET_BT_HID_INTER_DELAY, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_BT_HID_INTER_DELAY:
                mSysEntity.setHid_inter_char_delay( response.getnResult() );
                sendRingCall( GET_BATCH_MODE, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_BATCH_MODE:
                mSysEntity.setBatch_mode( response.getnResult() );
                sendRingCall( GET_DEEP_SLEEP_MODE, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_DEEP_SLEEP_MODE:
                mSysEntity.setDeep_sleep_mode( response.isbResult() ? 1 : 0 );
                sendRingCall( GET_BT_CONNECT_ALERT, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_BT_CONNECT_ALERT:
                mSysEntity.setConnect_alert( response.isbResult() ? 1 : 0 );
                sendRingCall( GET_TRIGGER_MODE, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_TRIGGER_MODE:
                mSysEntity.setTrigger_mode( response.getnResult() );
                sendRingCall( GET_POOR_1D, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_POOR_1D:
                mSysEntity.setPoor_qual_1d( response.isbResult() ? 1 : 0 );
                sendRingCall( GET_POOR_PDF, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_POOR_PDF:
                mSysEntity.setPoor_qual_pdf( response.isbResult() ? 1 : 0 );
                sendRingCall( GET_READING_TOLERANCE, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_READING_TOLERANCE:
                mSysEntity.setReading_tolerance( response.getnResult() );
                sendRingCall( GET_AIMER, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_AIMER:
                mSysEntity.setAimer( response.isbResult() ? 1 : 0 );
                sendRingCall( GET_ILLUMINATION, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_ILLUMINATION:
                mSysEntity.setIllumination( response.isbResult() ? 1 : 0 );
                sendRingCall( GET_DELAY_DECODING, null );
                mGetCallState.setResponsePlus();
                break;

            case GET_DELAY_DECODING:
                mSysEntity.setDelay_before_decoding( response.getnResult() );
                sendRingCall( GET_LOCK_SPECIAL_BARCODE, null );
                mGetCallState.setResponsePlus();
                break;

            // The last read enqueues nothing, so its response count matches the request count: 21
            // requests against 21 responses. That match triggers the completion check below.
            case GET_LOCK_SPECIAL_BARCODE:
                mSysEntity.setLock_special_barcode(response.isbResult() ? 1 : 0);
                mGetCallState.setResponsePlus();
                Log.e(TAG, "get System ellapse time = " + (System.currentTimeMillis() - read_start_time));
                break;

            /** Set Setting START **/
            case SET_BATCH_MODE:
            // Write responses carry nothing this page uses; they are only counted.
            case SET_SLEEP_TIMEOUT:
            case SET_TRANSMIT_BARCODEID:
            case SET_SCAN_PREFIX:
            case SET_SCAN_SUFFIX:
            case SET_SCAN_TERMINATOR:
            case SET_SCAN_CENTER_WINDOW:
            case SET_SCAN_INVERSE_BARCODE:
            case SET_BT_HID_INTER_DELAY:
            case SET_DEEP_SLEEP_MODE:
            case SET_BT_CONNECT_ALERT:
            case SET_TRIGGER_TIMEOUT:
            case SET_SCAN_CENTER_WINDOW_TOLERANCE:
            case SET_TRIGGER_MODE:
            case SET_POOR_1D:
            case SET_POOR_PDF:
            case SET_READING_TOLERANCE:
            case SET_AIMER:
            case SET_ILLUMINATION:
            case SET_DELAY_DECODING:
            case SET_LOCK_SPECIAL_BARCODE:
                mSetCallState.setResponsePlus();
                break;
            /*****************************  Set Setting END **********************************/
        }

        // Every call, read or write, is reported finished to the dispatcher before completion is
        // checked.
        mDispatcher.finished( ringCall );

        // Once every read has answered, the response count is reset, the entity is published and
        // cloned as the baseline, the views are filled, and progress is hidden.
        if (mGetCallState.isEqualCallState()) {
            mGetCallState.setResponse( 0 );
            setSystemItem( mSysEntity );
            hideProgress();
        }

        // The nonzero request guard matters because during the read chain the write counters are
        // both 0 and would otherwise count as complete. That would call setResult on every read
        // response.
        if (mSetCallState.getRequest() != 0 && mSetCallState.isEqualCallState()) {
            hideProgress();
            setResult();
        }
    }

    /**
     * The dispatcher is told the call finished before the failure is handled.
     */
    @Override
    public void onResponseFail(RingCall ringCall, Response response) {
        mDispatcher.finished( ringCall );
        DebugUtil.Log( TAG, "onResponseFail interface : " + response.getRingInterface() + ", RingCall Count : " + mDispatcher.getCallCount() );
        // Reading the special barcode lock fails on older firmware
        if(response.getRingInterface() >= GET_LOCK_SPECIAL_BARCODE)
        {
            // Leaving here skips setSystemItem, so the panel was never shown and the application's
            // system item is still null. Unless the batch row was ever built, mPrevBatchMode is
            // still 0 and getBatchMode returns -1, so setResult finishes with RESULT_OK.
            showToast( "Not support Lock Special Barcode, please update newest F/W", false );
            hideProgress();
            setResult();

            return;
        }

        // Other failures advance no counter, so neither completion check runs again. The page
        // stays open with the toast and the Bluetooth failure dialog.
        showToast( "System Settings ERROR : " + response.getRingInterface(), false );
        showBluetoothFailed( this );
        hideProgress();
    }

    /**
     * Click handler for dialogs that receive the activity as their listener, such as the one
     * passed to showBluetoothFailed. Any such click exits through setResult.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        setResult();
    }

}
