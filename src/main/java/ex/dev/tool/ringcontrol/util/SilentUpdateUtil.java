/*
 * Runs an unattended update of the connected ring in a fixed order. It unpacks an RFU zip, sends
 * MCU firmware over YModem, sends Bluetooth firmware through a BLE GATT OTA exchange, then pushes
 * the JSON configuration as batches of ring calls. doFirmwareUpdate is the hub: each stage sets
 * mUpdateState to the next stage and calls it again, either directly or later from a service,
 * broadcast, GATT, timer or handler callback. Stage outcomes are kept in mUpdateResultMCU,
 * mUpdateResultBT and mUpdateResultConfig, reported through ISilentUpdateCallback and totalled at
 * the FINISH stage. Callers set the callback, then call doSilentUpdate, or
 * doSilentConfigRetryUpdate to rerun only the configuration stage.
 */
package ex.dev.tool.ringcontrol.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import ex.dev.sdk.ring.RingManager;
import ex.dev.sdk.ring.SymbologyValue;
import ex.dev.sdk.ring.ymodem.YModem;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.CallState;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Dispatcher;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Request;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.constant.RingConstant;
import ex.dev.tool.ringcontrol.entity.NotificationEntity;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;
import ex.dev.tool.ringcontrol.entity.SymValueEntity;
import ex.dev.tool.ringcontrol.entity.SymbologiesEntity;
import ex.dev.tool.ringcontrol.entity.SystemEntity;
import ex.dev.tool.ringcontrol.service.RingService;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.ZipFile;

/**
 * The GET_*, SET_* and UPDATE_MCU_MODE constants used here without a qualifier come from the
 * implemented interfaces. Because the class is itself a RingCall.RingCallback, replies to the
 * calls built by sendRingCall and sendSymbologiesRingCall come back to onResponseSuccess and
 * onResponseFail below; other calls use their own anonymous callbacks. State is read and written
 * from the main thread, the MCU worker thread, the MTU timer thread and GATT callbacks.
 */
public class SilentUpdateUtil implements RingInterface, RingCall.RingCallback {

    /**
     * Progress listener for the caller. onUpdateState gets free text and an ARGB colour. Each
     * per-stage method gets either a progress text paired with UPDATE_NONE, or a final result with
     * a short text ("Success", "SKIP", "Fail", "File not found"). onUpdateTotal comes when the
     * FINISH stage runs. Calls arrive on whichever thread triggered them, including the MCU
     * worker, timer and Bluetooth binder threads.
     */
    public interface ISilentUpdateCallback {
        void onUpdateStart();
        void onUpdateState(String msg, int color);
        void onUpdateRFU(String msg, UpdateResult result);
        void onUpdateMCU(String msg, UpdateResult result);
        void onUpdateBT(String msg, UpdateResult result);
        void onUpdateConfig(String msg, UpdateResult result);
        void onUpdateTotal(String msg, UpdateResult result);
    }

    /**
     * UPDATE_NONE marks a stage not yet decided and also accompanies plain progress texts.
     * setUpdateFinal counts only NOTFOUND and FAIL against the total, so NONE, SKIP and SUCCESS
     * all pass.
     */
    public enum UpdateResult {
        UPDATE_NONE, UPDATE_SUCCESS, UPDATE_SKIP, UPDATE_NOTFOUND, UPDATE_FAIL
    }

    /**
     * Stage pointer read by doFirmwareUpdate. BT_RETRY reopens the GATT connection for the BLE
     * OTA, and CONFIG_AUTO_RETRY resends the configuration calls that failed. BT_CLASS marks that
     * a new Bluetooth class was written and a reconnect is awaited; in that state the connect
     * callbacks end the config stage as success instead of calling doFirmwareUpdate.
     */
    private enum UpdateState {
        UPDATE_STATE_MCU,
        UPDATE_STATE_BT,
        UPDATE_STATE_BT_RETRY,
        UPDATE_STATE_CONFIG,
        UPDATE_STATE_CONFIG_AUTO_RETRY,
        UPDATE_STATE_BT_CLASS,
        UPDATE_STATE_FINISH,
    }

    private static String TAG = "SilentUpdateUtil";
    /**
     * Marker stored in mMCUFile, mBTFile and mConfigFile, and accepted as the RFU file argument,
     * meaning the stage is reported as skipped. It is always compared without regard to case.
     */
    public static String SKIP = "skip";

    /**
     * ARGB colours passed to onUpdateState. COLOR_NOTFOUND and COLOR_FAIL hold the same value, and
     * the failure texts in this class use COLOR_NOTFOUND.
     */
    public final static int COLOR_SKIP = 0xff000000;
    public final static int COLOR_SUCCESS = 0xff009688;
    public final static int COLOR_NOTFOUND = 0xffff0000;
    public final static int COLOR_FAIL = 0xffff0000;

    // OTA control point command codes
    private static final int WICED_OTA_UPGRADE_COMMAND_PREPARE_DOWNLOAD = 1;
    /**
     * A command code is the first byte written to the control point characteristic. DOWNLOAD is
     * sent with the image size and VERIFY with the CRC as four extra bytes, both through the
     * two-argument sendWsUpgradeCommand.
     */
    private static final int WICED_OTA_UPGRADE_COMMAND_DOWNLOAD = 2;
    private static final int WICED_OTA_UPGRADE_COMMAND_VERIFY = 3;
    private static final int WICED_OTA_UPGRADE_COMMAND_FINISH = 4;
    private static final int WICED_OTA_UPGRADE_COMMAND_GET_STATUS = 5;
    private static final int WICED_OTA_UPGRADE_COMMAND_CLEAR_STATUS = 6;
    private static final int WICED_OTA_UPGRADE_COMMAND_ABORT = 7;

    // OTA control point response codes
    private static final int WICED_OTA_UPGRADE_STATUS_OK = 0;
    /**
     * Status byte of a ring notification. ota_gatt_client_process_notification distinguishes only
     * 0 (OK) and 9 (CONTINUE) and turns every other value into a failed response.
     */
    private static final int WICED_OTA_UPGRADE_STATUS_UNSUPPORTED_COMMAND = 1;
    private static final int WICED_OTA_UPGRADE_STATUS_ILLEGAL_STATE = 2;
    private static final int WICED_OTA_UPGRADE_STATUS_VERIFICATION_FAILED = 3;
    private static final int WICED_OTA_UPGRADE_STATUS_INVALID_IMAGE = 4;
    private static final int WICED_OTA_UPGRADE_STATUS_INVALID_IMAGE_SIZE = 5;
    private static final int WICED_OTA_UPGRADE_STATUS_MORE_DATA = 6;
    private static final int WICED_OTA_UPGRADE_STATUS_INVALID_APPID = 7;
    private static final int WICED_OTA_UPGRADE_STATUS_INVALID_VERSION = 8;
    private static final int WICED_OTA_UPGRADE_STATUS_CONTINUE = 9;

    // OTA upgrade events
    private static final int WS_UPGRADE_CONNECTED = 0;
    /**
     * Events fed into processEvent. CONNECTED comes from processConnectionStateChanged;
     * RESPONSE_OK, CONTINUE and RESPONSE_FAILED come from one-byte notifications;
     * START_VERIFICATION comes from processProgress once the whole image has been sent.
     */
    private static final int WS_UPGRADE_RESPONSE_OK = 1;
    private static final int WS_UPGRADE_CONTINUE = 2;
    private static final int WS_UPGRADE_START_VERIFICATION = 3;
    private static final int WS_UPGRADE_RESPONSE_FAILED = 4;
    private static final int WS_UPGRADE_ABORT = 5;

    // OTA upgrade states
    private static final int WS_UPGRADE_STATE_IDLE = 0;
    /**
     * Values held in m_state. UpdateProgress passes m_state to processProgress, so these also
     * select what progress is shown and what follows.
     */
    private static final int WS_UPGRADE_STATE_WAIT_FOR_READY_FOR_DOWNLOAD = 1;
    private static final int WS_UPGRADE_STATE_DATA_TRANSFER = 2;
    private static final int WS_UPGRADE_STATE_VERIFICATION = 3;
    private static final int WS_UPGRADE_STATE_VERIFIED = 4;
    private static final int WS_UPGRADE_STATE_ABORTED = 5;

    /**
     * An extracted file is taken as MCU firmware when its first underscore-separated part is PM5
     * or MCU and its third part is app, both in any case. Its second part is the version compared
     * with the ring's.
     */
    private final String FW_MCU_PREFIX = "PM5";
    private final String FW_MCU_REPL_PREFIX = "MCU";
    private final String FW_MCU_FOTA_STRING = "app";

    /**
     * A file is taken as Bluetooth firmware when its first part is BT (any case), it has at least
     * four parts, and the fourth starts with lower-case ota. Its second and third parts, joined by
     * an underscore, form the version.
     */
    private final String FW_BT_PREFIX = "BT";
    private final String FW_BT_FOTA_STRING = "ota";

    /**
     * Set from the constructor's update flag. When true, extraction takes every matching firmware
     * file without asking the ring for its versions, and the config stage skips the revision
     * comparison and writes the whole configuration.
     */
    private boolean isEnforceUpdate = false;
    /**
     * Counts failed reconnects. mBtStateReceiver gives up after more than 5 and
     * mFailReconnectRunnable gives up at 10, and both add to the same count. It is reset before
     * the reconnects that follow the MCU transfer, the BT class write and a verified OTA.
     */
    private int mConnectFailCount = 0;
    /**
     * Only incremented by cbBluetoothFail and shown in its log line; doSilentUpdate resets it.
     */
    private int mConfigFailCount = 0;
    /**
     * Read by setUpdateFinal and by doFirmwareUpdate, where an MCU FAIL makes the BT and config
     * stages fail without running (unless they have no file or are skipped). A config FAIL also
     * makes later config replies and results be ignored. Apart from the resets in the two entry
     * methods, these fields change only through the UpdateResult overloads of the
     * update*UpdateState methods.
     */
    private UpdateResult mUpdateResultMCU = UpdateResult.UPDATE_NONE;
    private UpdateResult mUpdateResultBT = UpdateResult.UPDATE_NONE;
    private UpdateResult mUpdateResultConfig = UpdateResult.UPDATE_NONE;

    private Context mContext;
    /**
     * Every RingCall in this class goes through enqueue, and every callback here hands its call
     * back with finished.
     */
    private Dispatcher mDispatcher;
    /**
     * Set once the bind from startRingService completes. Its callback mServiceLogCallback is how
     * the stages resume after each classic reconnect.
     */
    public RingService mRingService;
    private RingManager mRingManager;
    /**
     * Configuration parsed from the JSON file by onUpdateConfigStart or onUpdateConfigVolume.
     * sendRingCall and sendSymbologiesRingCall read it, so one of those loaders must have run
     * before any configuration call is built.
     */
    private RingControlCfgEntity mRingCfgEntity;


    private BluetoothAdapter mBtAdapter;
    /**
     * The ring that was connected when this object was built. Reconnects, the BLE scan match and
     * the GATT connection use this device or its address.
     */
    private BluetoothDevice mPickedDevice;
    /**
     * Acquired in the constructor with a limit of 10*60*1000 = 600000 ms and the flags that turn
     * the screen on and keep it bright. FINISH releases it if it is still held.
     */
    private PowerManager.WakeLock mWakeLock;
    private ISilentUpdateCallback mOnUpdateCallback;

    /**
     * Receives every event of the BLE OTA connection; its connection, MTU, discovery, write and
     * notification callbacks drive the OTA state machine.
     */
    private final GattCallback mGattCallback = new GattCallback();
    private BluetoothGatt mPickedDeviceGatt;
    /**
     * GATT writes are added to this queue and then executed. The GATT completion callbacks call
     * next so that the queued operations proceed one after another.
     */
    private final GattUtils.RequestQueue mRequestQueue = GattUtils.createRequestQueue();
    /**
     * Selects the secure upgrade service UUID instead of the plain one for every OTA
     * characteristic and descriptor lookup. Service discovery sets it to true; nothing in this
     * class sets it back to false.
     */
    private boolean mSecureService = false;

    // Firmware update //
    private String mMCUFile;
    /**
     * Together with mMCUFile, holds an extracted firmware path, SKIP, or null when extraction
     * stopped before choosing. doFirmwareUpdate reports null or empty as NOTFOUND.
     */
    private String mBTFile;
    /**
     * True from onServiceConnected until stopRingService; it decides whether stopRingService
     * unregisters and unbinds.
     */
    public boolean isBinding = false;
    /**
     * Current stage. Besides doFirmwareUpdate, the reply handlers read it to tell the first config
     * pass from the retry and to ignore replies after FINISH.
     */
    private UpdateState mUpdateState;
    /**
     * Request and response counters: one for the version queries made during extraction, and one
     * each for the notification, system and symbology call groups. The next step starts only when
     * a group's counter reports it complete.
     */
    private CallState mVerCallState;
    private CallState mNotiCallState;
    private CallState mSysCallState;
    private CallState mSymbCallState;
    /**
     * Config calls that failed in the first pass, kept as interface plus symbology id.
     * doUpdateConfigRetry resends them once and clears the list; doUpdateConfigResult also clears
     * it.
     */
    private ArrayList<ConfigSet> mConfigFailList = new ArrayList<>();
    /**
     * Counter for the resent calls. Its request count stays 0 until doUpdateConfigRetry sets it,
     * and onResponseSuccess waits while it is 0.
     */
    private CallState mConfigFailCallState = new CallState();
    /**
     * Set when doUpdateConfig starts. It is used only to log the elapsed seconds in
     * doUpdateConfigResult.
     */
    private long config_start_time = 0;
    /**
     * Created with no argument, so it is bound to the looper of the thread that builds this
     * object. Reconnects, the scan timeout and the delay after the OTA-mode switch all run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Pause in MCUThread after the YModem transfer, before the result is reported and the
     * reconnect begins.
     */
    private final int REBOOT_SLEEP_TIME = 8 * 1000;
    /**
     * MTU requested after the GATT connection. If it is granted, each data write carries 259 - 3 =
     * 256 image bytes.
     */
    private static final int SERIAL_GATT_REQUEST_MTU = 259;
    /**
     * Applies until onMtuChanged reports a value, giving 23 - 3 = 20 image bytes per data write.
     */
    private static final int SERIAL_GATT_DEFAULT_MTU = 23;
    /**
     * m_Patch and m_PatchSize hold the BT image read by verifyBTFile. processEvent will not start
     * the exchange when the image is missing or empty.
     */
    private byte[] m_Patch = null;
    private int m_PatchSize;
    /**
     * CRC of the whole image, computed in verifyBTFile and sent with the VERIFY command.
     */
    private int m_crc32;
    /**
     * Number of image bytes already queued for the data characteristic. Progress compares it with
     * m_PatchSize to detect the end of the transfer.
     */
    private int m_offset;
    private int m_state;
    /**
     * Start of the OTA exchange, taken when the GATT connection is reported up. It is used for the
     * duration and rate shown on success.
     */
    private long m_time;
    /**
     * Stores the MTU reported by onMtuChanged in peer_mtu.
     */
    ota_state_t ota_state = new ota_state_t();
    /**
     * True while image chunks are being streamed. Each successful write sends the next chunk while
     * it is set, and sendOTAImageData clears it when it queues the last chunk.
     */
    private boolean m_bInTransfer = false;
    /**
     * Chunk sizing in sendOTAImageData reads this value, which onMtuChanged overwrites with
     * whatever MTU it reports.
     */
    private int mtuUsed = SERIAL_GATT_DEFAULT_MTU;

    /**
     * Checked only as null, empty or SKIP to decide whether the config stage runs. The
     * configuration itself is loaded through ConfigUtil.
     */
    private String mConfigFile;
    private String mRFUfile;
    /**
     * The zip path up to its last dot. The archive is unpacked into this folder, and FINISH
     * deletes it.
     */
    private String mExtractRFUFolder;

    /**
     * One timer thread shared by every MTU wait. mRequestMTUTimerTask holds the pending task so
     * that it can be cancelled.
     */
    private Timer mRequestMTUTimer = new Timer();
    private TimerTask mRequestMTUTimerTask;

    // AutoRetry Connection
    private int MAX_BT_AUTO_RETRY = 5;
    /**
     * In doFirmwareUpdate this is compared with MAX_BT_AUTO_RETRY before it is incremented, so
     * with a limit of 5 the GATT connection is retried five times and the sixth entry fails the BT
     * stage. Only doSilentUpdate resets it.
     */
    private int mBTAutoRetry = 0;

    private BluetoothLeScanner mBLEScanner;
    /**
     * Set by the first matching scan result, so that any later results are ignored instead of
     * opening a second connection.
     */
    private boolean mScanSuccess = false;

    /**
     * Values of RingApplication.getBluetoothState() and RingManager.getState() that this class
     * reacts to; other raw values (1, 2, 4) appear inline.
     */
    private static final int BLUETOOTH_STATE_CONNECT_FAIL = 5;
    private static final int BLUETOOTH_STATE_CONNECTED = 3;

    /**
     * Starts the dispatcher, captures the connected device, acquires the wake lock and stores the
     * inputs. Nothing is sent to the ring until doSilentUpdate or doSilentConfigRetryUpdate is
     * called.
     */
    public SilentUpdateUtil(Context context, String configFile, String RFUfile, boolean update) {
        this.mContext = context;
        mDispatcher = new Dispatcher();
        mDispatcher.executorService();

        this.mRingManager = RingManager.getInstance(context);
        this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        mPickedDevice = mRingManager.getConnectDevice();

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, getClass().getName());
        // Acquired only if it is not already held. Because the acquire is timed, the lock lapses
        // after 600000 ms even if FINISH is never reached.
        if ((mWakeLock != null) && (mWakeLock.isHeld() == false)) {
            mWakeLock.acquire(10*60*1000);
        }

        mRFUfile = RFUfile;
        mConfigFile = configFile;
        isEnforceUpdate = update;
    }

    /**
     * Binds RingService with BIND_AUTO_CREATE. The callback is registered and isBinding is set
     * only later, in onServiceConnected. It is called again after the MCU transfer, after a
     * verified OTA, after the BT class write and at the config retry.
     */
    private void startRingService() {
        Intent intent = new Intent(mContext, RingService.class);
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters the callback and unbinds only when isBinding is set. Any exception is printed,
     * and isBinding is cleared regardless, so a second call does nothing.
     */
    private void stopRingService() {
        try {
            if(isBinding) {
                mRingService.unregisterServiceCallback(mServiceLogCallback);
                mContext.unbindService(mServiceConnection);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        isBinding = false;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            DebugUtil.Log(TAG, "onServiceConnected");
            // The binder is the in-process RingServiceBinder, which hands back the service object
            // so the callback can be registered on it directly.
            mRingService = ((RingService.RingServiceBinder) binder).getService();
            mRingService.registerServiceCallback(mServiceLogCallback);
            isBinding = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            DebugUtil.Log(TAG, "onServiceDisconnected");
            mRingService.unregisterServiceCallback(mServiceLogCallback);
            mRingService = null;
        }
    };

    /**
     * Ring connection events relayed from RingService. The reconnects after the MCU transfer, the
     * OTA and the BT class change all continue through cbBluetoothStatus here. The barcode, batch,
     * log and status callbacks are left empty.
     */
    private RingService.IRingServiceCallback mServiceLogCallback = new RingService.IRingServiceCallback() {
        @Override
        public void cbBluetoothFail() {
            DebugUtil.Log(TAG, "cbBluetoothFail state = " + RingApplication.getBluetoothState() + ", updateState = "
                    + String.valueOf(mUpdateState) + ",mConfigFailCount : " + mConfigFailCount);
            mConfigFailCount++;
        }

        @Override
        public void cbBluetoothReceiver(Intent intent) {
            if (intent == null) {
                return;
            }
            BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Events for a device that fails isSupportDevice are dropped; an intent that carries
            // no device is passed on.
            if (dev != null && !isSupportDevice(dev)) {
                DebugUtil.Log(TAG, "onReceive : This is not " + RingApplication.getSupportDeviceName() + " device");
                return;
            }

            if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                Log.d(TAG, "ACTION_PAIRING_REQUEST ===== ");
                if (dev != null) {
                    // Pairing requests from the ring are confirmed without user input.
                    dev.setPairingConfirmation(true);
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Log.d(TAG, "ACTION_ACL_DISCONNECTED ===== ");
                // Stores 4 as the application Bluetooth state, which is neither the connected
                // value nor the connect-fail value that this class checks.
                RingApplication.setBluetoothStatus(4);
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    && dev.getAddress().equalsIgnoreCase(mRingManager.getConnectDevice().getAddress())
                    && RingApplication.getBluetoothState() == BLUETOOTH_STATE_CONNECTED) {
                Log.d(TAG, "ACTION_BOND_STATE_CHANGED ===== ");
            }
        }

        @Override
        public void cbBluetoothStatus(int state, BluetoothDevice device) {
            DebugUtil.Log(TAG, "cbBluetoothStatus state = " + state + ", updateState = " + String.valueOf(mUpdateState));
            if (state == BLUETOOTH_STATE_CONNECTED) {
                Log.d(TAG, "BLUETOOTH_STATE_CONNECTED ===== ");
                // Both pending reconnect runnables are cancelled first, so that a queued retry
                // does not reconnect a ring that is already up. After 2000 ms the stage continues.
                // BT_CLASS means the class write and its reconnect are done, so config ends as
                // success; any other state goes to doFirmwareUpdate, which runs whatever stage was
                // set before the reconnect.
                mHandler.removeCallbacks(mReconnectRunnable);
                mHandler.removeCallbacks(mFailReconnectRunnable);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mUpdateState == UpdateState.UPDATE_STATE_BT_CLASS) {
                            doUpdateConfigResult(UpdateResult.UPDATE_SUCCESS);
                            return;
                        }
                        doFirmwareUpdate();
                    }
                }, 2000);
            } else if (state == BLUETOOTH_STATE_CONNECT_FAIL) {
                Log.d(TAG, "BLUETOOTH_STATE_CONNECT_FAIL ==== count : " + mConnectFailCount
                        + ", mUpdateState : " + String.valueOf(mUpdateState));
                // Each failure posts one mFailReconnectRunnable after 5000 ms. That runnable
                // counts the failure and either reconnects or, at 10, gives up.
                mHandler.postDelayed(mFailReconnectRunnable, 5000);
            }
        }

        @Override
        public void cbBarcodeData(byte[] data, int length) {}

        @Override
        public void cbBatchData(byte[] data, int length, int count) {}

        @Override
        public void cbLogData(String log, int length) {}

        @Override
        public void cbLogDataEnd() {}

        @Override
        public void cbLowStatus(int status, int value) {}

        @Override
        public void cbScanDelay() {}
    };

    /**
     * Set this before doSilentUpdate if progress should be reported. With null, every reporting
     * method does nothing, but stage results are still stored and the stages still run.
     */
    public void setUpdateCallback(ISilentUpdateCallback callback) {
        mOnUpdateCallback = callback;
    }

    /**
     * Resets the counters, the fail list and the stage results of any earlier run. It then sets
     * the auto-disconnection alarm from the BLUETOOTH_DISCONNECTION_TIMEOUT preference, flags the
     * application as silently updating, and extracts the RFU. Extraction can already start the
     * stages synchronously before onUpdateStart is reported, for a null, SKIP or enforced RFU;
     * with version queries, the stages start from dispatcher replies.
     */
    public void doSilentUpdate() {
        Log.d(TAG, "doSilentUpdate start ++++++");

        mConnectFailCount = 0;
        mConfigFailCount = 0;
        mBTAutoRetry = 0;
        mConfigFailList.clear();
        mUpdateResultMCU = UpdateResult.UPDATE_NONE;
        mUpdateResultBT = UpdateResult.UPDATE_NONE;
        mUpdateResultConfig = UpdateResult.UPDATE_NONE;

        int timeout = PreferenceUtil.getInstance(mContext).getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT", RingConstant.DEFAULT_BT_DISCONNECTION_TIMEOUT);
        Log.d(TAG, "doSilentUpdate setAutoDisconnectionTimeout timeout : " + timeout);
        AutoDisconnectionAlarmHelper.getInstance(mContext).setAutoDisconnectionTimeout(timeout);

        RingApplication.setIsSilentUpdating(true);
        doExtractRFU(mRFUfile);

        if(mOnUpdateCallback != null) {
            mOnUpdateCallback.onUpdateStart();
        }
    }

    /**
     * Reruns only the config stage. mUpdateResultConfig is reset because doUpdateConfigResult and
     * the reply handlers ignore everything while it is FAIL. When the ring is connected,
     * doUpdateConfig starts at once, without the mConfigFile and MCU checks that doFirmwareUpdate
     * applies. Otherwise the connect result arrives in cbBluetoothStatus, which calls
     * doFirmwareUpdate in the CONFIG state 2000 ms after the link is up.
     */
    public void doSilentConfigRetryUpdate() {
        mConnectFailCount = 0;
        mUpdateResultConfig = UpdateResult.UPDATE_NONE;

        int timeout = PreferenceUtil.getInstance(mContext).getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT", RingConstant.DEFAULT_BT_DISCONNECTION_TIMEOUT);
        Log.d(TAG, "doSilentConfigRetryUpdate setAutoDisconnectionTimeout timeout : " + timeout);
        AutoDisconnectionAlarmHelper.getInstance(mContext).setAutoDisconnectionTimeout(timeout);

        RingApplication.setIsSilentUpdating(true);
        startRingService();

        int btState = RingApplication.getBluetoothState();
        if(btState == BLUETOOTH_STATE_CONNECTED) {
            mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
            doUpdateConfig();
        } else {
            updateStateText("Reconnecting...", COLOR_NOTFOUND);
            mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
            mRingManager.connect(mPickedDevice);
        }
    }

    /************************************************************************************
     * R.F.U EXTRACT
     ***********************************************************************************/
    private void doExtractRFU(String rfuFile) {
        // Decides mMCUFile and mBTFile. A null RFU reports NOTFOUND, and SKIP skips both firmware
        // stages; otherwise the zip is unpacked next to itself and each entry is matched by its
        // name. With isEnforceUpdate a match is taken at once. Without it, the ring's version is
        // queried, and the file is used only when that version differs or cannot be read. Any
        // exception, such as a corrupt archive, reports FAIL.
        try {
            if (rfuFile == null) {
                doExtractRFUResult(UpdateResult.UPDATE_NOTFOUND);
                return;
            } else if(rfuFile.equalsIgnoreCase(SKIP)) {
                mBTFile = mMCUFile = SKIP;
                doExtractRFUResult(UpdateResult.UPDATE_SKIP);
                return;
            }
            DebugUtil.Log(TAG, "Extract RFU : " + rfuFile);
            updateStateText("Extract RFU : " + rfuFile);

            // Example: /data/fw/pkg.rfu gives the folder /data/fw/pkg. For a path with no dot,
            // lastIndexOf returns -1, substring throws, and the catch reports FAIL.
            mExtractRFUFolder = rfuFile.substring(0, rfuFile.lastIndexOf("."));
            ZipFile zipFile = new ZipFile(rfuFile);

            zipFile.extractAll(mExtractRFUFolder);

            // Both start as SKIP, so a component with no matching file is reported as skipped
            // rather than not found.
            mBTFile = mMCUFile = SKIP;
            // A new counter for each extraction: a request is counted as each version query is
            // queued, and a response as each reply arrives.
            mVerCallState = new CallState();
            File dir = new File(mExtractRFUFolder);
            File[] dirFiles = dir.listFiles();

            // An empty folder reports NOTFOUND; a folder that cannot be listed gives null here,
            // which throws and ends in the catch as FAIL.
            if(dirFiles.length == 0){
                doExtractRFUResult(UpdateResult.UPDATE_NOTFOUND);
                return;
            }

            for (File file : dirFiles) {
                String fileName = file.getName();
                if (fileName == null || fileName.length() < 1) {
                    continue;
                }
                // Example: MCU_1.2.0_app_r.bin splits to [MCU, 1.2.0, app, r.bin], an MCU image of
                // version 1.2.0. BT_2.0_1_ota.bin splits to [BT, 2.0, 1, ota.bin], a BT image of
                // version 2.0_1.
                final String[] arrName = fileName.split("_");
                // Any entry with fewer than three parts, even an unrelated file, ends extraction
                // with FAIL.
                if (arrName.length < 3) {
                    doExtractRFUResult(UpdateResult.UPDATE_FAIL);
                    return;
                }
                if ((arrName[0].equalsIgnoreCase(FW_MCU_PREFIX) | arrName[0].equalsIgnoreCase(FW_MCU_REPL_PREFIX))
                        && arrName[2].equalsIgnoreCase(FW_MCU_FOTA_STRING)) {
                    if(isEnforceUpdate){
                        mMCUFile = file.getAbsolutePath();
                    } else {
                        // The request is counted before the call is queued, so the reply always
                        // has a count to compare with.
                        mVerCallState.setRequestPlus();
                        final File finalFile = file;
                        // MCU firmware version request
                        RingCall call = new RingCall(mContext, GET_DEVICE_FW_VERSION, null, new RingCall.RingCallback() {
                            @Override
                            public void onResponseSuccess(RingCall call, Response response) {
                                String fwVer = response.getStrResult();
                                if (fwVer != null && !fwVer.isEmpty()) {
                                    // The reported version is reduced before comparison. "1.2.0
                                    // (b7)" keeps "1.2.0", "1.2 0" becomes "1.20", and any parts
                                    // after the second are dropped.
                                    String[] arrFWVer = fwVer.split(" ");
                                    // a version without a space is compared whole
                                    if (arrFWVer.length > 1 && arrFWVer[1].contains("(")) {
                                        fwVer = arrFWVer[0];
                                    } else if (arrFWVer.length > 1 && !arrFWVer[1].contains("(")) {
                                        fwVer = arrFWVer[0] + arrFWVer[1];
                                    }
                                    Log.d("AAAA", "MCU F/W Version : " + fwVer);
                                    if (fwVer.equalsIgnoreCase(arrName[1])) {
                                        Log.d("AAAA", "MCU F/W Version EQUAL ==== arrName[1] : " + arrName[1]);
                                        mMCUFile = SKIP;
                                    } else {
                                        Log.d("AAAA", "MCU F/W file : " + finalFile.getAbsolutePath());
                                        mMCUFile = finalFile.getAbsolutePath();
                                    }
                                }else {
                                    // An empty or missing version leads to sending the file.
                                    mMCUFile = finalFile.getAbsolutePath();
                                }

                                // Each reply counts one response. The reply that brings the
                                // responses level with the requests reports the extraction as
                                // successful and starts the stages.
                                mDispatcher.finished(call);
                                mVerCallState.setResponsePlus();
                                if(mVerCallState.isEqualCallState()) {
                                    doExtractRFUResult(UpdateResult.UPDATE_SUCCESS);
                                }
                            }

                            @Override
                            public void onResponseFail(RingCall call, Response response) {
                                // A failed version query leaves the MCU stage skipped.
                                mMCUFile = SKIP;

                                mDispatcher.finished(call);
                                mVerCallState.setResponsePlus();
                                if(mVerCallState.isEqualCallState()) {
                                    doExtractRFUResult(UpdateResult.UPDATE_SUCCESS);
                                }
                            }
                        });
                        mDispatcher.enqueue(call);
                    }
                } else if (arrName[0].equalsIgnoreCase(FW_BT_PREFIX)
                        && arrName.length >= 4 && arrName[3].startsWith(FW_BT_FOTA_STRING)) {
                    if(isEnforceUpdate){
                        mBTFile = file.getAbsolutePath();
                    } else {
                        mVerCallState.setRequestPlus();
                        final File finalFile = file;
                        RingCall call = new RingCall(mContext, GET_BT_FW_VERSION, null, new RingCall.RingCallback() {
                            @Override
                            public void onResponseSuccess(RingCall call, Response response) {
                                String fwVer = response.getStrResult();
                                Log.d("AAAA", "BT F/W Version : " + fwVer + ", file : " + arrName[1] + "_" + arrName[2]);
                                // The stage is skipped only when the ring's BT version equals the
                                // second and third name parts joined, for example 2.0_1 for
                                // BT_2.0_1_ota.bin; a null version leads to sending the file.
                                if (fwVer != null && fwVer.equalsIgnoreCase(arrName[1] + "_" + arrName[2])) {
                                    Log.d("AAAA", "BT F/W Version EQUAL ====");
                                    mBTFile = SKIP;
                                } else {
                                    Log.d("AAAA", "BT F/W file : " + finalFile.getAbsolutePath());
                                    mBTFile = finalFile.getAbsolutePath();
                                }

                                mDispatcher.finished(call);
                                mVerCallState.setResponsePlus();
                                if(mVerCallState.isEqualCallState()) {
                                    doExtractRFUResult(UpdateResult.UPDATE_SUCCESS);
                                }
                            }

                            @Override
                            public void onResponseFail(RingCall call, Response response) {
                                // A failed BT version query leaves the BT stage skipped.
                                mBTFile = SKIP;

                                mDispatcher.finished(call);
                                mVerCallState.setResponsePlus();
                                if(mVerCallState.isEqualCallState()) {
                                    doExtractRFUResult(UpdateResult.UPDATE_SUCCESS);
                                }
                            }
                        });
                        mDispatcher.enqueue(call);
                    }
                }
            }

            // With enforcement, the result is reported here, synchronously. Without it, zero
            // queued queries means no firmware file matched, which is reported as FAIL; otherwise
            // the last version reply reports success.
            if(isEnforceUpdate){
                doExtractRFUResult(UpdateResult.UPDATE_SUCCESS);
            }else {
                int request = mVerCallState.getRequest();
                if (request == 0) {
                    doExtractRFUResult(UpdateResult.UPDATE_FAIL);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            doExtractRFUResult(UpdateResult.UPDATE_FAIL);
        }
    }

    /**
     * Reports the extraction outcome and then always starts the firmware stages at MCU, whatever
     * that outcome was. The paths left as null, SKIP or a file then decide each stage in
     * doFirmwareUpdate.
     */
    private void doExtractRFUResult(UpdateResult result) {
        updateExtraRFUState(result);
        if (result == UpdateResult.UPDATE_FAIL) {
            updateStateText("Extract RFU Fail", COLOR_NOTFOUND);
        } else if (result == UpdateResult.UPDATE_NOTFOUND) {
            updateStateText("Extract RFU Not found", COLOR_NOTFOUND);
        }
        mUpdateState = UpdateState.UPDATE_STATE_MCU;
        doFirmwareUpdate();
    }

    /************************************************************************************
     * F/W MCU
     ***********************************************************************************/
    private void doUpdateMCU() {
        // Needs a connected ring; otherwise MCU fails, which also fails the BT and config stages
        // unless they have no file or are skipped. For an existing file, the ring is first
        // switched to update mode, and the transfer runs on MCUThread only after that call
        // succeeds.
        if (RingApplication.getBluetoothState() != BLUETOOTH_STATE_CONNECTED) {
            doUpdateMCUResult(UpdateResult.UPDATE_FAIL);
            return;
        }
        try {
            updateStateText("MCU F/W Update", COLOR_SUCCESS);
            final File file = new File(mMCUFile);
            if (file.exists()) {
                // switch the ring to MCU update mode
                RingCall call = new RingCall(mContext, UPDATE_MCU_MODE, null, new RingCall.RingCallback() {
                    @Override
                    public void onResponseSuccess(RingCall call, Response response) {
                        // The call goes back to the dispatcher before the transfer thread starts.
                        mDispatcher.finished(call);
                        new MCUThread(file).start();
                    }

                    @Override
                    public void onResponseFail(RingCall call, Response response) {
                        DebugUtil.Log(TAG, "doUpdateMCU UPDATE_MCU_MODE fail === ");
                        doUpdateMCUResult(UpdateResult.UPDATE_FAIL);
                        mDispatcher.finished(call);
                    }
                });
                mDispatcher.enqueue(call);

            } else {
                doUpdateMCUResult(UpdateResult.UPDATE_NOTFOUND);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On an exception, the RingManager link is stopped before MCU is failed.
            mRingManager.stop();
            doUpdateMCUResult(UpdateResult.UPDATE_FAIL);
        }
    }

    /**
     * Records the MCU outcome, rebinds RingService and points the stage at BT. Success clears the
     * cached item lists and reconnects; the BT stage then continues from cbBluetoothStatus once
     * the link is up, or mFailReconnectRunnable retries. Any other result shows Fail, or Skip for
     * both SKIP and NOTFOUND, and continues at once. When called from MCUThread, this runs on that
     * worker thread.
     */
    private void doUpdateMCUResult(UpdateResult result) {
        DebugUtil.Log(TAG, "doUpdateMCUResult result : === " + result);

        updateMCUUpdateState(result);
        startRingService();
        mUpdateState = UpdateState.UPDATE_STATE_BT;
        if (result == UpdateResult.UPDATE_SUCCESS){
            updateStateText("MCU F/W Sending...Success", COLOR_SUCCESS);
            RingApplication app = new RingApplication();
            app.setSymbologiesItems(null);
            app.setNotificationItem(null);
            app.setSystemItem(null);

            mConnectFailCount = 0;
            mRingManager.connect(mPickedDevice);
        } else {
            final String msg = result == UpdateResult.UPDATE_FAIL ? "Fail" : "Skip";
            updateStateText("MCU F/W Update " + msg, COLOR_NOTFOUND);
            doFirmwareUpdate();
        }
    }

    /**
     * Sends the MCU image over YModem on its own thread. Data read mode is off during the transfer
     * and back on afterwards, also when the transfer fails, and the thread sleeps
     * REBOOT_SLEEP_TIME before reporting success.
     */
    private class MCUThread extends Thread {
        private File firmwareFile;

        public MCUThread(File file) {
            this.firmwareFile = file;
        }

        @Override
        public void run() {
            try {
                DebugUtil.Log(TAG, "doUpdateMCU UPDATE_MCU_MODE success === ");
                updateMCUUpdateState("MCU F/W Sending...");
                mRingManager.setDataReadMode(false);
                YModem ymodem = mRingManager.getYModem();

                updateStateText("MCU F/W Sending...", SilentUpdateUtil.COLOR_SUCCESS);
                ymodem.send(firmwareFile);

                mRingManager.setDataReadMode(true);
                DebugUtil.Log(TAG, "MCU F/W Sending end =====");

                // Waits 8000 ms. doUpdateMCUResult and the reconnect it starts then run on this
                // worker thread.
                Thread.sleep(REBOOT_SLEEP_TIME);
                doUpdateMCUResult(UpdateResult.UPDATE_SUCCESS);
            } catch (Exception e) {
                e.printStackTrace();
                mRingManager.setDataReadMode(true);
                mRingManager.stop();
                doUpdateMCUResult(UpdateResult.UPDATE_FAIL);
            }
        }
    };

    /************************************************************************************
     * F/W BT
     ***********************************************************************************/
    Runnable connectGattRunnable = new Runnable() {
        @Override
        public void run() {
            // Entry for each GATT retry: connects mPickedDevice over LE with autoConnect set, and
            // the outcome arrives in GattCallback. Only a null GATT is handled here; it fails BT
            // and moves straight on to config.
            mPickedDeviceGatt = null;
            mPickedDeviceGatt = mPickedDevice.connectGatt(mContext, true, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            if (mPickedDeviceGatt == null) {
                updateBTUpdateState(UpdateResult.UPDATE_FAIL);
                mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                doFirmwareUpdate();
                updateStateText("Connect BLE Mode device fail", COLOR_NOTFOUND);
            }
        }
    };

    /**
     * Handles Bluetooth broadcasts while registered through registerBluetooth. onReceive runs on
     * the main thread, and the polling loop and waits below sleep on that thread.
     */
    private BroadcastReceiver mBtStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("AAAA", "mBtStateReceiver : " + action);
            BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Unsupported or missing devices are ignored, so dev is non-null in the branches
            // below.
            if (!isSupportDevice(dev)) {
                return;
            }

            if (action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                updateStateText("Bluetooth Connected", SilentUpdateUtil.COLOR_SUCCESS);
                int count = 0;
                try{
                    // Polls RingManager.getState() once per second. Connected continues the
                    // stages, 1 starts a connect to this device, and CONNECT_FAIL stops polling.
                    // The value 2 is tolerated for six polls (count > 5) before the stages
                    // continue anyway; any other value keeps polling.
                    while(true) {
                        final int state = mRingManager.getState();
                        Log.d("AAAA", "--BLUETOOTH_STATE_CONNECTED : " + state);

                        if (state == BLUETOOTH_STATE_CONNECTED) {
                            Log.d("AAAA", "BLUETOOTH_STATE_CONNECTED : " + state);
                            doFirmwareUpdate();
                            return;
                        } else if (state == 1) {
                            mRingManager.connect(dev);
                            return;
                        } else if (state == BLUETOOTH_STATE_CONNECT_FAIL) {
                            return;
                        } else if(state == 2) {
                            // still connecting: give up waiting after a few seconds
                            count++;
                            if(count > 5) {
                                doFirmwareUpdate();
                                return;
                            }
                        }
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                try {
                    updateStateText("Bluetooth Disconnected", COLOR_NOTFOUND);
                    int state = mRingManager.getState();
                    // A connect-fail state adds to mConnectFailCount. Once the count passes 5, a
                    // pending BT stage is failed and the next stage runs instead of another
                    // reconnect.
                    if (state == BLUETOOTH_STATE_CONNECT_FAIL) {
                        mConnectFailCount++;
                        if(mConnectFailCount > 5) {
                            Log.d(TAG, "BLUETOOTH_STATE_CONNECT_FAIL count : " + mConnectFailCount + ", mUpdateState : " + String.valueOf(mUpdateState));
                            if(mUpdateState == UpdateState.UPDATE_STATE_BT) {
                                updateStateText("BT F/W Update Fail", COLOR_NOTFOUND);
                                updateBTUpdateState(UpdateResult.UPDATE_FAIL);
                                mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                            }
                            doFirmwareUpdate();
                            return;
                        }
                    }

                    // Waits 3000 ms, then reconnects. The same address reconnects mPickedDevice;
                    // for another supported device, it waits 3000 ms more and connects a device
                    // fetched by mPickedDevice's address, so both branches target the same
                    // address.
                    Thread.sleep(3*1000);

                    Log.d("AAAA", "-- ACTION_ACL_DISCONNECTED "+ dev.getAddress() + " mPickedDevice : "+ mPickedDevice.getAddress());
                    if(dev.getAddress().equalsIgnoreCase(mPickedDevice.getAddress())){
                        Log.d("AAAA", "mRingManager.connect(mPickedDevice) : "+ mPickedDevice.getAddress());
                        mRingManager.connect(mPickedDevice);
                    } else {
                        Thread.sleep(3*1000);
                        BluetoothDevice device =  mBtAdapter.getRemoteDevice(mPickedDevice.getAddress());
                        Log.d("AAAA", "-- BLE -> BT : "+ device.getAddress());
                        mRingManager.connect(device);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                if (dev != null) {
                    dev.setPairingConfirmation(true);
                }
            }
        }
    };

    /**
     * Needs a connected ring; otherwise BT fails and config follows. setFWUpdateMode's result is
     * only logged. After 5000 ms the image is read and its CRC computed, then a BLE scan looks for
     * the same address. From there, GattCallback, the MTU timer and scanErrorRunnable decide the
     * outcome.
     */
    private void doUpdateBT() {
        if (RingApplication.getBluetoothState() != BLUETOOTH_STATE_CONNECTED) {
            Log.e(TAG, "doUpdateBT disconnected");
            updateStateText("Bluetooth Disconnected", COLOR_NOTFOUND);
            doUpdateBTResult(false);
            return;
        }

        updateStateText("BT F/W Update", COLOR_SUCCESS);
        updateBTUpdateState("BT F/W Update");
        // 1: OTA update mode for the BT firmware
        int result = mRingManager.setFWUpdateMode(1);
        Log.e(TAG, "FW_UPDATE_OTA_BT result : " + result);
        // after wait ACTION_ACL_DISCONNECTED

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "FW_UPDATE_OTA_BT after BT Status : must be received ACL_DISCONNECTED, status = " + RingApplication.getBluetoothState());
                verifyBTFile();
                updateStateText("BLE Connection request", COLOR_SUCCESS);
                scanBle();
            }
        }, 5000);
    }
    /**
     * Starts an unfiltered scan, in low-latency mode while the app is in the foreground and
     * low-power mode otherwise. It arms scanErrorRunnable for 10000 ms, which mScanCallback
     * cancels on a match. The return value is always true.
     */
    private boolean scanBle() {
        mScanSuccess = false;

        mBLEScanner = mBtAdapter.getBluetoothLeScanner();
        ScanSettings mOreoScanSettings = null;

        RingApplication application = new RingApplication();
        int mode = application.getAppForeground() ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER;
        mOreoScanSettings = new ScanSettings.Builder().setScanMode(mode).build();

        mBLEScanner.startScan(null, mOreoScanSettings, mScanCallback);
        mHandler.postDelayed(scanErrorRunnable, 10 * 1000);
        return true;
    }

    /**
     * Always stops the MTU timer. Only false changes the flow: BT fails and the stage moves to
     * config.
     */
    private void doUpdateBTResult(Boolean success) {
        stopRequestMTUTimer();

        if(!success) {
            updateStateText("BT F/W Update Fail", COLOR_NOTFOUND);
            updateBTUpdateState(UpdateResult.UPDATE_FAIL);
            mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
            doFirmwareUpdate();
        }
    }

    /**
     * Resends each failed call once. The retry counter is set to the list size before anything is
     * queued, so replies are measured against it, and the list is cleared afterwards. Symbology
     * entries are resent by their symbology id, others by interface. Replies arrive in the
     * AUTO_RETRY state, where any failure ends config as FAIL.
     */
    private void doUpdateConfigRetry() {
        Log.e(TAG, "doUpdateConfigRetry fail count : " + mConfigFailList.size());
        updateStateText("Apply Config Auto Retry", COLOR_SUCCESS);

        mConfigFailCallState = new CallState();
        mConfigFailCallState.setRequest(mConfigFailList.size());

        for(ConfigSet set : mConfigFailList) {
            Log.e(TAG, "doUpdateConfigRetry interface : " + set.ringInterface + ", symbologies : " + set.symInterface);
            if(set.ringInterface == SET_SCAN_SYMBOLOGIES) {
                sendSymbologiesRingCall(set.symInterface);
            } else{
                sendRingCall(set.ringInterface);
            }
        }
        mConfigFailList.clear();
    }

    /**********************************************************
     *  F/W CONFIG
     ********************************************************** */
    private void doUpdateConfig() {
        // Entry of the config stage. Without enforcement, the ring's config revision is read
        // first. If it equals the revision from ConfigUtil, only the beeper volume is written;
        // otherwise, and always under enforcement, the full pass starts with onUpdateConfigStart.
        // A failed revision read or a missing connection ends config as FAIL.
        if (RingApplication.getBluetoothState() != BLUETOOTH_STATE_CONNECTED) {
            Log.e(TAG, "AsyncApplyConfig disconnected");
            doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
            return;
        }
        config_start_time = System.currentTimeMillis();

        if(!isEnforceUpdate) {
            RingCall call = new RingCall(mContext, GET_CONFIG_REVISION, null, new RingCall.RingCallback() {
                @Override
                public void onResponseSuccess(RingCall call, Response response) {
                    DebugUtil.Log(TAG, "doUpdateConfig getRevision Success ");
                    int fileRevision = ConfigUtil.getRingControlRevision(mContext);
                    Log.d(TAG, "RingControl getConfigRevision : " + response.getRevision() + ", fileRevision : " + fileRevision);
                    if (response.getRevision() == fileRevision) {
                        onUpdateConfigVolume();
                    } else {
                        onUpdateConfigStart();
                    }
                    mDispatcher.finished(call);
                }

                @Override
                public void onResponseFail(RingCall call, Response response) {
                    DebugUtil.Log(TAG, "doUpdateConfig getRevision fail ");
                    mDispatcher.finished(call);
                    doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
                }
            });
            mDispatcher.enqueue(call);
        } else {
            onUpdateConfigStart();
        }
     }

    /**
     * Shared reply handler for the calls queued by sendRingCall and sendSymbologiesRingCall.
     * Replies are dropped once the stages have finished or config has failed. Each reply is
     * counted in its group's counter for the current pass, and the next group starts when a group
     * completes. The first pass runs notification, then system, then symbologies, then
     * GET_BT_CLASS.
     */
    @Override
    public void onResponseSuccess(RingCall call, Response response) {
        DebugUtil.Log(TAG, "Config :: onResponseSuccess interface : " + response.getRingInterface());
        mDispatcher.finished(call);

        if(mUpdateState == UpdateState.UPDATE_STATE_FINISH | mUpdateResultConfig == UpdateResult.UPDATE_FAIL) {
            return;
        }

        switch(response.getRingInterface()) {
            case GET_BT_CLASS:
                Log.d(TAG, "GET_BT_CLASS success");
                // The ring's current class is compared with the configured one; the class is
                // written, followed by a reconnect, only when they differ.
                int btClass = response.getnResult();
                try{
                    // no bluetooth section: the ring keeps its class
                    int applyClass = mRingCfgEntity.getBluetooth() == null ? btClass : mRingCfgEntity.getBluetooth().getBt_class();
                    if(btClass == applyClass) {
                        doUpdateConfigResult(UpdateResult.UPDATE_SUCCESS);
                    } else {
                        updateStateText("Apply Bluetooth Config", COLOR_SUCCESS);
                        sendRingCall(SET_BT_CLASS);
                        // The state is set after the write is queued. The SET_BT_CLASS reply then
                        // schedules the reconnect, and the connected callback in BT_CLASS ends
                        // config as success.
                        mUpdateState = UpdateState.UPDATE_STATE_BT_CLASS;
                    }
                }catch (Exception e) {
                    // An exception while comparing takes the same reconnect path as a successful
                    // SET_BT_CLASS.
                    e.printStackTrace();
                    mConnectFailCount = 0;
                    Log.d(TAG, "SET_BT_CLASS success, reconnect after 8 sec");
                    mHandler.postDelayed(mReconnectRunnable,  8000);
                    startRingService();
                }
                break;

            case SET_SCAN_SYMBOLOGIES:
                if(mUpdateState == UpdateState.UPDATE_STATE_CONFIG) {
                    mSymbCallState.setResponsePlus();
                    // When the notification, system and symbology counters are all level, the
                    // Bluetooth class check follows. When the symbology group instead finished
                    // with failures, the stage turns to the retry of the recorded failures.
                    if(mNotiCallState.isEqualCallState() && mSysCallState.isEqualCallState() && mSymbCallState.isEqualCallState()) {
                        sendRingCall(GET_BT_CLASS);
                    } else if(mSymbCallState.isEqualCallState() | mSymbCallState.isEqualCallStateContainsFail()) {
                        if(mConfigFailList.size() > 0 ){
                            mUpdateState = UpdateState.UPDATE_STATE_CONFIG_AUTO_RETRY;
                            doFirmwareUpdate();
                        }
                    }
                } else if(mUpdateState == UpdateState.UPDATE_STATE_CONFIG_AUTO_RETRY){
                    // During the retry, each reply counts toward mConfigFailCallState, and the
                    // check after the switch starts GET_BT_CLASS once every resent call has
                    // replied.
                    mConfigFailCallState.setResponsePlus();
                }
                break;

            // notification settings
            case SET_BEEP_VOLUME:
            case SET_SCAN_SUCCESS_BEEPS:
            case SET_SCAN_FAIL_BEEPS:
            case SET_BEEP_ENABLE_NOTI:
            case SET_POWER_ON_NOTI:
            case SET_LED_ENABLE_NOTI:
            case SET_SCAN_SUCCESS_LED:
            case SET_SCAN_FAIL_LED:
                if(mUpdateState == UpdateState.UPDATE_STATE_CONFIG) {
                    mNotiCallState.setResponsePlus();
                    // The system group starts once the counter reports all eight notification
                    // calls answered, counting failures as well.
                    if(mNotiCallState.isEqualCallStateContainsFail()) {
                        onUpdateConfigSystem();
                    }
                } else if (mUpdateState == UpdateState.UPDATE_STATE_CONFIG_AUTO_RETRY) {
                    mConfigFailCallState.setResponsePlus();
                }
                break;
            // system settings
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
                if(mUpdateState == UpdateState.UPDATE_STATE_CONFIG) {
                    mSysCallState.setResponsePlus();
                    if (mSysCallState.isEqualCallStateContainsFail()) {
                        onUpdateConfigSymbologies();
                    }
                } else if (mUpdateState == UpdateState.UPDATE_STATE_CONFIG_AUTO_RETRY){
                    mConfigFailCallState.setResponsePlus();
                }
                break;
            case SET_BT_CLASS:
                // After a class write, the fail count is reset, a reconnect is posted for 8000 ms
                // later, and the service whose callback reports the connect is bound again.
                mConnectFailCount = 0;
                Log.d(TAG, "SET_BT_CLASS success, reconnect after 8 sec");
                mHandler.postDelayed(mReconnectRunnable,  8000);
                startRingService();
                break;
        }

        if (mUpdateState == UpdateState.UPDATE_STATE_CONFIG_AUTO_RETRY) {
            // A request count of 0 means doUpdateConfigRetry has not set it yet, so completion is
            // not judged.
            if(mConfigFailCallState.getRequest() == 0) {
                return;
            }
            if(mConfigFailCallState.isEqualCallState()) {
                sendRingCall(GET_BT_CLASS);
            }
        }
    }

    /**
     * Shared failure handler; the dispatcher's cancel is called on every failure. Outside the
     * first pass (retry or BT class), and for a failed class read or write, config ends as FAIL.
     * In the first pass, the failure is recorded for retry and counted in its group like a reply,
     * so the group still completes and the next group still starts.
     */
    @Override
    public void onResponseFail(RingCall call, Response response) {
        mDispatcher.finished(call);
        mDispatcher.cancel();
        Log.e(TAG, "mUpdateState : " + mUpdateState + ", onResponseFail interface : " + response.getRingInterface());

        if(mUpdateResultConfig == UpdateResult.UPDATE_FAIL) {
            return;
        }

        if (mUpdateState != UpdateState.UPDATE_STATE_CONFIG) {
            doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
            return;
        }

        // listed before the checks below, which start the retry when this was the last call
        mConfigFailList.add(new ConfigSet(response.getRingInterface(), response.getSymID()));
        switch(response.getRingInterface()) {
            case GET_BT_CLASS:
                doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
                return;

            case SET_SCAN_SYMBOLOGIES:
                mSymbCallState.setFailPlus();
                // A symbology failure that completes the group sends the stage to the retry; the
                // list cannot be empty here, since this failure was just added.
                if(mSymbCallState.isEqualCallStateContainsFail() && (mConfigFailList.size() > 0) ){
                    mUpdateState = UpdateState.UPDATE_STATE_CONFIG_AUTO_RETRY;
                    doFirmwareUpdate();
                }
                break;

            // notification settings
            case SET_BEEP_VOLUME:
            case SET_SCAN_SUCCESS_BEEPS:
            case SET_SCAN_FAIL_BEEPS:
            case SET_BEEP_ENABLE_NOTI:
            case SET_POWER_ON_NOTI:
            case SET_LED_ENABLE_NOTI:
            case SET_SCAN_SUCCESS_LED:
            case SET_SCAN_FAIL_LED:
                mNotiCallState.setFailPlus();
                if(mNotiCallState.isEqualCallStateContainsFail()) {
                    onUpdateConfigSystem();
                }
                break;

            // system settings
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
                mSysCallState.setFailPlus();
                if(mSysCallState.isEqualCallStateContainsFail()) {
                    onUpdateConfigSymbologies();
                }
                break;

            case SET_BT_CLASS:
                doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
                return;
        }
    }

    /**
     * Short path taken when the ring's revision already matches: only the beeper volume is
     * written, and config ends with that call's result. mConfigFile is set to SKIP on either
     * reply.
     */
    private void onUpdateConfigVolume() {
        updateStateText("Apply Beeper Volume Config", SilentUpdateUtil.COLOR_SUCCESS);
        updateConfigUpdateState("Apply Beeper Volume Config");

        mRingCfgEntity  = ConfigUtil.getRingControlJsonFile(mContext);
        if(mRingCfgEntity != null) {
            NotificationEntity notiEntity = mRingCfgEntity.getNotification();
            Request send = new Request(notiEntity.getBeeper_volume());
            RingCall call = new RingCall(mContext, SET_BEEP_VOLUME, send, new RingCall.RingCallback() {
                @Override
                public void onResponseSuccess(RingCall call, Response response) {
                    mDispatcher.finished(call);
                    mConfigFile = SKIP;
                    doUpdateConfigResult(UpdateResult.UPDATE_SUCCESS);
                }

                @Override
                public void onResponseFail(RingCall call, Response response) {
                    mDispatcher.finished(call);
                    mConfigFile = SKIP;
                    doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
                }
            });
            mDispatcher.enqueue(call);
        }
    }

    /**
     * Loads the configuration and starts the first pass only when it parses and the ring is
     * connected; otherwise config fails.
     */
    private void onUpdateConfigStart() {
        DebugUtil.Log(TAG, "onUpdateConfigStart ==== ");
        updateStateText("Apply Config", SilentUpdateUtil.COLOR_SUCCESS);
        updateConfigUpdateState("Apply Config");

        mRingCfgEntity  = ConfigUtil.getRingControlJsonFile(mContext);
        if(mRingCfgEntity != null){
            int state = RingApplication.getBluetoothState();
            if(state == BLUETOOTH_STATE_CONNECTED) {
                Log.d("AAAA", "---- AsyncApplyConfig -- ");
                Log.d("AAAA", "---- AsyncApplyConfig ringCfg : -- " + mRingCfgEntity);

                onUpdateConfigNotification();
                return;
            }
        }
        doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
    }

    /**
     * The counter is created and its count set before any call is queued, so no reply can find it
     * unset. The count 8 must match the number of calls below, because the system group starts
     * only when that many have been counted.
     */
    private void onUpdateConfigNotification() {
        mNotiCallState = new CallState();
        Log.d("AAAA", "---- AsyncApplyConfig NotificationEntity-- ");
        updateStateText("Apply Notification Config", SilentUpdateUtil.COLOR_SUCCESS);
        mNotiCallState.setRequest(8);
        sendRingCall(SET_BEEP_ENABLE_NOTI);
        sendRingCall(SET_BEEP_VOLUME);
        sendRingCall(SET_POWER_ON_NOTI);
        sendRingCall(SET_LED_ENABLE_NOTI);
        sendRingCall(SET_SCAN_SUCCESS_BEEPS);
        sendRingCall(SET_SCAN_FAIL_BEEPS);
        sendRingCall(SET_SCAN_SUCCESS_LED);
        sendRingCall(SET_SCAN_FAIL_LED);
    }

    private void onUpdateConfigSystem() {
        // Started when the notification group completes. The count 20 matches the twenty calls
        // below and must change with them; their replies land in the system cases of the two reply
        // handlers.
        mSysCallState = new CallState();
        Log.d("AAAA", "---- AsyncApplyConfig SystemEntity-- ");
        updateStateText("Apply System Config", SilentUpdateUtil.COLOR_SUCCESS);
        mSysCallState.setRequest(20);
        sendRingCall(SET_SLEEP_TIMEOUT);
        sendRingCall(SET_TRANSMIT_BARCODEID);
        sendRingCall(SET_SCAN_PREFIX);
        sendRingCall(SET_SCAN_SUFFIX);
        sendRingCall(SET_SCAN_TERMINATOR);
        sendRingCall(SET_SCAN_CENTER_WINDOW);
        sendRingCall(SET_SCAN_CENTER_WINDOW_TOLERANCE);
        sendRingCall(SET_SCAN_INVERSE_BARCODE);
        sendRingCall(SET_BT_HID_INTER_DELAY);
        sendRingCall(SET_DEEP_SLEEP_MODE);
        sendRingCall(SET_BT_CONNECT_ALERT);
        sendRingCall(SET_TRIGGER_TIMEOUT);
        sendRingCall(SET_TRIGGER_MODE);
        sendRingCall(SET_POOR_1D);
        sendRingCall(SET_POOR_PDF);
        sendRingCall(SET_READING_TOLERANCE);
        sendRingCall(SET_AIMER);
        sendRingCall(SET_ILLUMINATION);
        sendRingCall(SET_DELAY_DECODING);
        sendRingCall(SET_LOCK_SPECIAL_BARCODE);
    }

    /**
     * One failed call kept for the retry: its interface and, for SET_SCAN_SYMBOLOGIES, the
     * symbology id taken from the response.
     */
    class ConfigSet {
        int ringInterface;
        int symInterface;

        public ConfigSet(int ringInterface, int symInterface) {
            this.ringInterface = ringInterface;
            this.symInterface = symInterface;
        }
    }

    /**
     * Builds the request for one interface from mRingCfgEntity and queues it with this object as
     * callback. Nothing is queued when the ring is not connected, or when the notification and
     * system sections are both missing. GET_BT_CLASS and any interface not listed are queued with
     * a null request.
     */
    private synchronized void sendRingCall(int interFace) {
        if (RingApplication.getBluetoothState() != BLUETOOTH_STATE_CONNECTED) {
            Log.e(TAG, "sendRingCall disconnected");
            return;
        }

        Request send = null;
        NotificationEntity notiEntity = mRingCfgEntity.getNotification();
        SystemEntity sysEntity = mRingCfgEntity.getSystem();
        if(notiEntity == null && sysEntity == null) {
            Log.e(TAG, "sendRingCall notiEntity = null, sysEntity = null");
            return;
        }

        switch(interFace){
            case SET_BEEP_VOLUME: send = new Request(notiEntity.getBeeper_volume());break;
            // Flag fields stored as numbers are sent as booleans: 1 gives true, and 0 or any other
            // value gives false. Fields passed through TextUtils.isEnable follow that helper
            // instead.
            case SET_SCAN_SUCCESS_BEEPS: send = new Request(notiEntity.getScan_success_beeps() == 1?true:false);break;
            case SET_SCAN_FAIL_BEEPS: send = new Request(notiEntity.getScan_fail_beeps() == 1?true:false);break;
            case SET_BEEP_ENABLE_NOTI: send = new Request(TextUtils.isEnable(notiEntity.getBeeper_enable()));break;
            case SET_POWER_ON_NOTI: send = new Request(TextUtils.isEnable(notiEntity.getPower_up_beeps()));break;
            case SET_LED_ENABLE_NOTI: send = new Request(TextUtils.isEnable(notiEntity.getLed_enable()));break;
            case SET_SCAN_SUCCESS_LED: send = new Request(notiEntity.getLed_success() == 1?true:false);break;
            case SET_SCAN_FAIL_LED: send = new Request(notiEntity.getLed_fail() == 1?true:false);break;

            case SET_SLEEP_TIMEOUT: send = new Request(sysEntity.getSleep_timeout()); break;
            case SET_TRANSMIT_BARCODEID: send = new Request(sysEntity.getTransmit_barcode_id() == 1? true:false);break;
            case SET_SCAN_PREFIX: send = new Request(sysEntity.getPrefix());break;
            case SET_SCAN_SUFFIX: send = new Request(sysEntity.getSuffix());break;
            case SET_SCAN_TERMINATOR: send = new Request(sysEntity.getTerminator());break;
            case SET_SCAN_CENTER_WINDOW: send = new Request(TextUtils.isEnable(sysEntity.getCenter_window()));break;
            case SET_SCAN_INVERSE_BARCODE: send = new Request(sysEntity.getInverse_barcode());break;
            case SET_BT_HID_INTER_DELAY: send = new Request(sysEntity.getHid_inter_char_delay());break;
            case SET_DEEP_SLEEP_MODE: send = new Request(TextUtils.isEnable(sysEntity.getDeep_sleep_mode()));break;
            case SET_BT_CONNECT_ALERT: send = new Request(TextUtils.isEnable(sysEntity.getConnect_alert())); break;
            case SET_TRIGGER_TIMEOUT: send = new Request(sysEntity.getTrigger_timeout()); break;
            case SET_SCAN_CENTER_WINDOW_TOLERANCE: send = new Request(sysEntity.getCenter_window_tolerance());break;
            case SET_TRIGGER_MODE: send = new Request(sysEntity.getTrigger_mode()); break;
            case SET_POOR_1D: send = new Request(sysEntity.getPoor_qual_1d() == 1?true:false);break;
            case SET_POOR_PDF: send = new Request(sysEntity.getPoor_qual_pdf() == 1?true:false);break;
            case SET_READING_TOLERANCE: send = new Request(sysEntity.getReading_tolerance());break;
            case SET_AIMER: send = new Request(sysEntity.getAimer() == 1?true:false);break;
            case SET_ILLUMINATION: send = new Request(sysEntity.getIllumination() == 1?true:false);break;
            case SET_DELAY_DECODING: send = new Request(sysEntity.getDelay_before_decoding());break;
            case SET_LOCK_SPECIAL_BARCODE: send = new Request(sysEntity.getLock_special_barcode() == 1?true:false);break;
            // SET_BT_CLASS is sent only after GET_BT_CLASS found a class different from the
            // configured one, which requires a bluetooth section to be present.
            case SET_BT_CLASS: send = new Request(mRingCfgEntity.getBluetooth().getBt_class());break;
        }
        RingCall ringCall = new RingCall(mContext, interFace, send, this);
        mDispatcher.enqueue(ringCall);
    }

    /**
     * Reads the scanner firmware version first. A non-empty version starts the 38 symbology
     * writes; an empty version or a failed read ends config as FAIL. Without a symbologies
     * section, the stage moves on directly.
     */
    private void onUpdateConfigSymbologies() {
        updateStateText("Apply Symbologies Config", SilentUpdateUtil.COLOR_SUCCESS);
        SymbologiesEntity symbEntity = mRingCfgEntity.getSymbologies();
        if(symbEntity != null){
            RingCall call = new RingCall(mContext, GET_SCANNER_FW_VERSION, null, new RingCall.RingCallback() {
                @Override
                public void onResponseSuccess(RingCall call, Response response) {
                    Log.d(TAG, "onUpdateConfigSymbologies scanner f/w : " + response.getStrResult());
                    if(response.getStrResult() != null && !response.getStrResult().isEmpty()){
                        setScannerSymbologies();
                    } else {
                        doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
                    }
                    mDispatcher.finished(call);
                }

                @Override
                public void onResponseFail(RingCall call, Response response) {
                    doUpdateConfigResult(UpdateResult.UPDATE_FAIL);
                    mDispatcher.finished(call);
                }
            });
            mDispatcher.enqueue(call);
        } else if(mConfigFailList.size() > 0) {
            // no symbologies section: what failed before is retried, else the Bluetooth class follows
            mUpdateState = UpdateState.UPDATE_STATE_CONFIG_AUTO_RETRY;
            doFirmwareUpdate();
        } else {
            sendRingCall(GET_BT_CLASS);
        }
    }

    /**
     * Ends the config stage, and a stage already marked FAIL is not reported again. On success,
     * the configuration is parsed again, stored in RingApplication, and its revision written to
     * the ring with setConfigRevision, whose result is only logged; then the cached item lists are
     * cleared. Either way, the stage moves to FINISH.
     */
    private void doUpdateConfigResult(UpdateResult result) {
        // The fail list is cleared first, so nothing from this pass is resent later.
        mConfigFailList.clear();
        if(mUpdateResultConfig == UpdateResult.UPDATE_FAIL) {
            return;
        }

        long endTime = System.currentTimeMillis();
        Log.e(TAG, "ConfigSet update time ===== " + (endTime - config_start_time) / 1000 + " sec");
        if(result == UpdateResult.UPDATE_SUCCESS) {
            updateConfigUpdateState(UpdateResult.UPDATE_SUCCESS);
            RingControlCfgEntity ringCfg = ConfigUtil.getRingControlJsonFile(mContext);
            if(ringCfg != null) {
                RingApplication app = new RingApplication();
                app.setRingControlCfgEntity(ringCfg);
                int revisionResult = mRingManager.setConfigRevision(ringCfg.getRevision());
                Log.d(TAG, "setConfigRevision result : " + revisionResult + ", Applied revision : " + ringCfg.getRevision());
                app.setSymbologiesItems(null);
                app.setNotificationItem(null);
                app.setSystemItem(null);
                app.setBluetoothItem(null);
            }
        } else {
            updateConfigUpdateState(result);
        }
        mUpdateState = UpdateState.UPDATE_STATE_FINISH;
        doFirmwareUpdate();
    }

    /**
     * Copies the fields that every symbology shares. The id is the first character of the entity's
     * id string, so "Q" and "Qr" both give 'Q'.
     */
    private SymbologyValue getTypeSymbologies(SymValueEntity entity) {
        SymbologyValue symVal = new SymbologyValue();
        symVal.setEnable(TextUtils.isEnable(entity.getEnable()));
        symVal.setId(entity.getId().charAt(0));
        symVal.setMin(entity.getMin());
        symVal.setMax(entity.getMax());
        symVal.setRedundancy(entity.getRedundancy());
        return symVal;
    }

    /**
     * Needs a connected ring; otherwise it returns without queuing anything. The numbers below are
     * the symbology ids handled by sendSymbologiesRingCall.
     */
    private void setScannerSymbologies() {
        if (RingApplication.getBluetoothState() != BLUETOOTH_STATE_CONNECTED) {
            Log.e(TAG, "setScannerSymbologies disconnected");
            return;
        }

        DebugUtil.Log(TAG, "setScannerSymbologies ==== ");
        // The count 38 must match the number of calls below. The group completes only when that
        // many replies have been counted through setResponsePlus and setFailPlus together.
        mSymbCallState = new CallState();
        mSymbCallState.setRequest(38);
        sendSymbologiesRingCall(7);
        sendSymbologiesRingCall(11);
        sendSymbologiesRingCall(10);
        sendSymbologiesRingCall(12);
        sendSymbologiesRingCall(13);
        sendSymbologiesRingCall(15);
        sendSymbologiesRingCall(14);
        sendSymbologiesRingCall(17);
        sendSymbologiesRingCall(29);
        sendSymbologiesRingCall(30);
        sendSymbologiesRingCall(8);
        sendSymbologiesRingCall(49);
        sendSymbologiesRingCall(45);
        sendSymbologiesRingCall(1);
        sendSymbologiesRingCall(47);
        sendSymbologiesRingCall(5);
        sendSymbologiesRingCall(6);
        sendSymbologiesRingCall(40);
        sendSymbologiesRingCall(46);
        sendSymbologiesRingCall(44);
        sendSymbologiesRingCall(43);
        sendSymbologiesRingCall(24);
        sendSymbologiesRingCall(52);
        sendSymbologiesRingCall(53);
        sendSymbologiesRingCall(21);
        sendSymbologiesRingCall(42);
        sendSymbologiesRingCall(27);
        sendSymbologiesRingCall(20);
        sendSymbologiesRingCall(26);
        sendSymbologiesRingCall(18);
        sendSymbologiesRingCall(25);
        sendSymbologiesRingCall(28);
        sendSymbologiesRingCall(50);
        sendSymbologiesRingCall(55);
        sendSymbologiesRingCall(56);
        sendSymbologiesRingCall(3);
        sendSymbologiesRingCall(19);
        sendSymbologiesRingCall(54);
    }

    /**
     * Builds one SET_SCAN_SYMBOLOGIES request from the common fields of getTypeSymbologies plus
     * the extra fields of that symbology, tagged with its id. An id without a case is still
     * queued, with a null request, and is counted like the others. It returns without queuing when
     * the configuration has no symbologies section.
     */
    private void sendSymbologiesRingCall(int symbologiesInterface) {
        SymbologiesEntity symbologes = mRingCfgEntity.getSymbologies();
        if(symbologes == null) {
            return;
        }

        Request request = null;
        switch (symbologiesInterface) {
            case 1: // Codabar
                SymbologyValue symValCodabar = getTypeSymbologies(symbologes.getCodabar());
                symValCodabar.setSend_start_stop_char(symbologes.getCodabar().getSend_start_stop_char());
                symValCodabar.setSend_check_char(symbologes.getCodabar().getSend_check_char());
                symValCodabar.setConcatenation(symbologes.getCodabar().getConcatenation());
                request = new Request(1, symValCodabar);
                break;
            case 3: // China Post
                SymbologyValue symValChinaPost = getTypeSymbologies(symbologes.getChina_post());
                symValChinaPost.setRedundancy(symbologes.getChina_post().getRedundancy());
                request = new Request(3, symValChinaPost);
                break;
            case 5: // Code 11
                SymbologyValue symValCode11 = getTypeSymbologies(symbologes.getCode11());
                symValCode11.setCheck_char_required(symbologes.getCode11().getCheck_char_required());
                symValCode11.setRedundancy(symbologes.getCode11().getRedundancy());
                request = new Request(5, symValCode11);
                break;
            case 6: // Code 128
                SymbologyValue symValCode128 = getTypeSymbologies(symbologes.getCode128());
                symValCode128.setAppend(symbologes.getCode128().getAppend());
                symValCode128.setRedundancy(symbologes.getCode128().getRedundancy());
                request = new Request(6, symValCode128);
                break;
            case 7: // Code 39
                SymbologyValue symValCode39 = getTypeSymbologies(symbologes.getCode39());
                symValCode39.setSend_start_stop_char(symbologes.getCode39().getSend_start_stop_char());
                symValCode39.setSend_check_char(symbologes.getCode39().getSend_check_char());
                symValCode39.setFull_ascii(symbologes.getCode39().getFull_ascii());
                symValCode39.setAppend(symbologes.getCode39().getAppend());
                symValCode39.setCode32(symbologes.getCode39().getCode32());
                symValCode39.setInter_char_gaps(symbologes.getCode39().getInter_char_gaps());
                symValCode39.setRedundancy(symbologes.getCode39().getRedundancy());
                request = new Request(7, symValCode39);
                break;
            case 8: // Code 93
                SymbologyValue symValCode93 = getTypeSymbologies(symbologes.getCode93());
                symValCode93.setAppend(symbologes.getCode93().getAppend());
                symValCode93.setRedundancy(symbologes.getCode93().getRedundancy());
                request = new Request(8, symValCode93);
                break;
            case 10: // EAN-13
                SymbologyValue symValEAN13 = getTypeSymbologies(symbologes.getEan13());
                symValEAN13.setSend_check_char(symbologes.getEan13().getSend_check_char());
                symValEAN13.setAddenda_required(symbologes.getEan13().getAddenda_required());
                symValEAN13.setSend_addenda_separator(symbologes.getEan13().getSend_addenda_separator());
                symValEAN13.setTwo_digit_addenda(symbologes.getEan13().getTwo_digit_addenda());
                symValEAN13.setFive_digit_addenda(symbologes.getEan13().getFive_digit_addenda());
                symValEAN13.setIsbn_translate(symbologes.getEan13().getIsbn_translate());
                symValEAN13.setRedundancy(symbologes.getEan13().getRedundancy());
                request = new Request(10, symValEAN13);
                break;
            case 11: // EAN-8
                SymbologyValue symValEAN8 = getTypeSymbologies(symbologes.getEan8());
                symValEAN8.setSend_check_char(symbologes.getEan8().getSend_check_char());
                symValEAN8.setAddenda_required(symbologes.getEan8().getAddenda_required());
                symValEAN8.setSend_addenda_separator(symbologes.getEan8().getSend_addenda_separator());
                symValEAN8.setTwo_digit_addenda(symbologes.getEan8().getTwo_digit_addenda());
                symValEAN8.setFive_digit_addenda(symbologes.getEan8().getFive_digit_addenda());
                symValEAN8.setRedundancy(symbologes.getEan8().getRedundancy());
                request = new Request(11, symValEAN8);
                break;
            case 12: // GS1-128
                SymbologyValue symValGS128 = getTypeSymbologies(symbologes.getGs1_128());
                symValGS128.setRedundancy(symbologes.getGs1_128().getRedundancy());
                request = new Request(12, symValGS128);
                break;
            case 13: // GS1 DataBar Omnidirectional
                SymbologyValue symValGS1BarOmni = getTypeSymbologies(symbologes.getGs1_databar_omnidir());
                symValGS1BarOmni.setRedundancy(symbologes.getGs1_databar_omnidir().getRedundancy());
                request = new Request(13, symValGS1BarOmni);
                break;
            case 14: // GS1 DataBar Expanded
                SymbologyValue symValGS1BarExpanded = getTypeSymbologies(symbologes.getGs1_databar_expanded());
                symValGS1BarExpanded.setRedundancy(symbologes.getGs1_databar_expanded().getRedundancy());
                request = new Request(14, symValGS1BarExpanded);
                break;
            case 15: // GS1 DataBar Limited
                SymbologyValue symValGS1BarLimited = getTypeSymbologies(symbologes.getGs1_databar_limited());
                symValGS1BarLimited.setRedundancy(symbologes.getGs1_databar_limited().getRedundancy());
                request = new Request(15, symValGS1BarLimited);
                break;
            case 17: // Interleaved 2 of 5
                SymbologyValue symValInterleaved2of5 = getTypeSymbologies(symbologes.getInterleaved2of5());
                symValInterleaved2of5.setSend_check_char(symbologes.getInterleaved2of5().getSend_check_char());
                request = new Request(17, symValInterleaved2of5);
                break;
            case 18: // ISBT
                SymbologyValue symValISBT = getTypeSymbologies(symbologes.getIsbt());
                request = new Request(18, symValISBT);
                break;
            case 19: // Korea Post
                SymbologyValue symValKorea34 = getTypeSymbologies(symbologes.getKorea_post());
                symValKorea34.setSend_check_char(symbologes.getKorea_post().getSend_check_char());
                request = new Request(19, symValKorea34);
                break;
            case 20: // Matrix 2 of 5
                SymbologyValue symValMatrix2of5 = getTypeSymbologies(symbologes.getMatrix2of5());
                symValMatrix2of5.setRedundancy(symbologes.getMatrix2of5().getRedundancy());
                request = new Request(20, symValMatrix2of5);
                break;
            case 21: // MSI
                SymbologyValue symValMSI = getTypeSymbologies(symbologes.getMsi());
                symValMSI.setSend_check_char(symbologes.getMsi().getSend_check_char());
                symValMSI.setRedundancy(symbologes.getMsi().getRedundancy());
                request = new Request(21, symValMSI);
                break;
            case 24: // Straight 2 of 5 IATA
                SymbologyValue symValStraight2of5Iata = getTypeSymbologies(symbologes.getStraight2of5_iata());
                symValStraight2of5Iata.setRedundancy(symbologes.getStraight2of5_iata().getRedundancy());
                request = new Request(24, symValStraight2of5Iata);
                break;
            case 25: // Straight 2 of 5 Industrial
                SymbologyValue symValStraight2of5Indus = getTypeSymbologies(symbologes.getStraight2of5_industrial());
                symValStraight2of5Indus.setRedundancy(symbologes.getStraight2of5_industrial().getRedundancy());
                request = new Request(25, symValStraight2of5Indus);
                break;
            case 26: // Telepen
                SymbologyValue symValTelepen = getTypeSymbologies(symbologes.getTelepen());
                symValTelepen.setTelepen_output(symbologes.getTelepen().getTelepen_output());
                symValTelepen.setRedundancy(symbologes.getTelepen().getRedundancy());
                request = new Request(26, symValTelepen);
                break;
            case 27: // Trioptic
                SymbologyValue symValTrioptic = getTypeSymbologies(symbologes.getTrioptic());
                symValTrioptic.setRedundancy(symbologes.getTrioptic().getRedundancy());
                request = new Request(27, symValTrioptic);
                break;
            case 28: // Coupon code
                SymbologyValue symValCoupon = getTypeSymbologies(symbologes.getCoupon_code());
                symValCoupon.setGs1_databar_output(symbologes.getCoupon_code().getGs1_databar_output());
                request = new Request(28, symValCoupon);
                break;
            case 29: // UPC-A
                SymbologyValue symValUPCA = getTypeSymbologies(symbologes.getUpc_a());
                symValUPCA.setSend_check_char(symbologes.getUpc_a().getSend_check_char());
                symValUPCA.setSend_system_char(symbologes.getUpc_a().getSend_system_char());
                symValUPCA.setAddenda_required(symbologes.getUpc_a().getAddenda_required());
                symValUPCA.setSend_addenda_separator(symbologes.getUpc_a().getSend_addenda_separator());
                symValUPCA.setTwo_digit_addenda(symbologes.getUpc_a().getTwo_digit_addenda());
                symValUPCA.setFive_digit_addenda(symbologes.getUpc_a().getFive_digit_addenda());
                symValUPCA.setConvert_to_ean13(symbologes.getUpc_a().getConvert_to_ean13());
                symValUPCA.setRedundancy(symbologes.getUpc_a().getRedundancy());
                request = new Request(29, symValUPCA);
                break;
            case 30: // UPC-E
                SymbologyValue symValUPCE = getTypeSymbologies(symbologes.getUpc_e());
                symValUPCE.setSend_check_char(symbologes.getUpc_e().getSend_check_char());
                symValUPCE.setExpand(symbologes.getUpc_e().getExpand());
                symValUPCE.setLeading_zero(symbologes.getUpc_e().getLeading_zero());
                symValUPCE.setAddenda_required(symbologes.getUpc_e().getAddenda_required());
                symValUPCE.setSend_addenda_separator(symbologes.getUpc_e().getSend_addenda_separator());
                symValUPCE.setTwo_digit_addenda(symbologes.getUpc_e().getTwo_digit_addenda());
                symValUPCE.setFive_digit_addenda(symbologes.getUpc_e().getFive_digit_addenda());
                symValUPCE.setUpc_e1_enable(symbologes.getUpc_e().getUpc_e1_enable());
                symValUPCE.setRedundancy(symbologes.getUpc_e().getRedundancy());
                request = new Request(30, symValUPCE);
                break;
            case 40: // Composite
                SymbologyValue symValComposite = getTypeSymbologies(symbologes.getComposite());
                symValComposite.setUpc_ean(symbologes.getComposite().getUpc_ean());
                request = new Request(40, symValComposite);
                break;
            case 42: // TLC39
                SymbologyValue symValTLC39 = getTypeSymbologies(symbologes.getTlc39());
                request = new Request(42, symValTLC39);
                break;
            case 43: // PDF417
                SymbologyValue symValPDF417 = getTypeSymbologies(symbologes.getPdf417());
                symValPDF417.setMacro_pdf417(symbologes.getPdf417().getMacro_pdf417());
                request = new Request(43, symValPDF417);
                break;
            case 44: // MicroPDF417
                SymbologyValue symValMicroPDF417 = getTypeSymbologies(symbologes.getMicro_pdf417());
                request = new Request(44, symValMicroPDF417);
                break;
            case 45: // Data Matrix
                SymbologyValue symValDatamatrix = getTypeSymbologies(symbologes.getDatamatrix());
                symValDatamatrix.setAppend(symbologes.getDatamatrix().getAppend());
                symValDatamatrix.setLow_contrast(symbologes.getDatamatrix().getLow_contrast());
                request = new Request(45, symValDatamatrix);
                break;
            case 46: // MaxiCode
                SymbologyValue symValMaxiCode = getTypeSymbologies(symbologes.getMaxicode());
                symValMaxiCode.setMessage_format(symbologes.getMaxicode().getMessage_format());
                request = new Request(46, symValMaxiCode);
                break;
            case 47: // QR Code
                SymbologyValue symValQR = getTypeSymbologies(symbologes.getQr());
                symValQR.setAppend(symbologes.getQr().getAppend());
                symValQR.setNo_quiet(symbologes.getQr().getNo_quiet());
                request = new Request(47, symValQR);
                break;
            case 49: // Aztec
                SymbologyValue symValAztec = getTypeSymbologies(symbologes.getAztec());
                symValAztec.setAppend(symbologes.getAztec().getAppend());
                request = new Request(49, symValAztec);
                break;
            case 50: // Han Xin
                SymbologyValue symValHanxin = getTypeSymbologies(symbologes.getHanxin());
                request = new Request(50, symValHanxin);
                break;
            case 52: // Codablock A
                SymbologyValue symValCodeblock_A = getTypeSymbologies(symbologes.getCodablock_a());
                request = new Request(52, symValCodeblock_A);
                break;
            case 53: // Codablock F
                SymbologyValue symValCodeblock_F = getTypeSymbologies(symbologes.getCodablock_f());
                request = new Request(53, symValCodeblock_F);
                break;
            case 54: // 2D Postal
                SymbologyValue symVal2DPostal = getTypeSymbologies(symbologes.getTwo_d_postal());
                symVal2DPostal.setPostal_code_2d(symbologes.getTwo_d_postal().getTwo_d_postal_code());
                symVal2DPostal.setSend_planet_code_check_char(symbologes.getTwo_d_postal().getSend_planet_code_check_char());
                symVal2DPostal.setSend_postnet_check_char(symbologes.getTwo_d_postal().getSend_postnet_check_char());
                symVal2DPostal.setAustralian_post_interpretation(symbologes.getTwo_d_postal().getAustralian_post_interpretation());
                request = new Request(54, symVal2DPostal);
                break;
            case 55: // DotCode
                SymbologyValue symValDotCode = getTypeSymbologies(symbologes.getDotcode());
                symValDotCode.setPoor_qual(symbologes.getDotcode().getPoor_qual());
                request = new Request(55, symValDotCode);
                break;
            case 56: // Digimarc
                // Digimarc is the only symbology here whose section is checked for null before it
                // is read.
                if(symbologes.getDigimarc() != null) {
                    SymbologyValue symValDigimark = getTypeSymbologies(symbologes.getDigimarc());
                    request = new Request(56, symValDigimark);
                    break;
                }
                // no Digimarc settings: the call carries no request and sets nothing
            default:
                request = null;
                break;
        }

        RingCall call = new RingCall(mContext, SET_SCAN_SYMBOLOGIES, request, this);
        mDispatcher.enqueue(call);
    }

    /**
     * Stage dispatcher. Each stage either starts its work, which later sets the next stage and
     * calls back in, or records NOTFOUND, SKIP or FAIL and recurses at once into the next stage.
     * The order is MCU, BT (with BT_RETRY for reconnects), CONFIG (with CONFIG_AUTO_RETRY), then
     * FINISH. It is called from many threads, so mUpdateState at the moment of the call decides
     * what runs.
     */
    private void doFirmwareUpdate() {
        Log.d("AAAA", "doFirmwareUpdate : " + mUpdateState);
        if(mUpdateState == UpdateState.UPDATE_STATE_MCU) {
            // null or empty means extraction chose nothing, which is reported as NOTFOUND; SKIP
            // moves straight on to BT.
            if(mMCUFile != null && mMCUFile.length() >= 1) {
                if(mMCUFile.equalsIgnoreCase(SKIP)) {
                    updateMCUUpdateState(UpdateResult.UPDATE_SKIP);
                    mUpdateState = UpdateState.UPDATE_STATE_BT;
                    doFirmwareUpdate();
                } else {
                    doUpdateMCU();
                }
            } else {
                updateMCUUpdateState(UpdateResult.UPDATE_NOTFOUND);
                mUpdateState = UpdateState.UPDATE_STATE_BT;
                doFirmwareUpdate();
            }
        } else if(mUpdateState == UpdateState.UPDATE_STATE_BT) {
            if(mBTFile != null && mBTFile.length() >= 1) {
                if(mBTFile.equalsIgnoreCase(SKIP)) {
                    updateBTUpdateState(UpdateResult.UPDATE_SKIP);
                    mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                    doFirmwareUpdate();
                } else {
                    // A failed MCU transfer fails BT without trying it.
                    if(mUpdateResultMCU == UpdateResult.UPDATE_FAIL) {
                        updateBTUpdateState(UpdateResult.UPDATE_FAIL);
                        mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                        doFirmwareUpdate();
                        return;
                    }
                    // The ring service is unbound before the OTA; processProgress binds it again
                    // once the image is verified.
                    stopRingService();
                    doUpdateBT();
                }
            } else {
                updateBTUpdateState(UpdateResult.UPDATE_NOTFOUND);
                mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                doFirmwareUpdate();
            }
        } else if(mUpdateState == UpdateState.UPDATE_STATE_BT_RETRY) {
            Log.e(TAG, "doFirmwareUpdate UPDATE_STATE_BT_RETRY");
            // Post-increment: the old count is compared, so counts 0 to 4 retry, five reconnects
            // in all, and the sixth entry fails BT. Each retry connects 50 ms later through
            // connectGattRunnable.
            if(mBTAutoRetry++ >= MAX_BT_AUTO_RETRY){
                doUpdateBTResult(false);
            } else {
                stopRingService();
                mHandler.postDelayed(connectGattRunnable, 50);
            }
        } else if(mUpdateState == UpdateState.UPDATE_STATE_CONFIG) {
            if(mConfigFile != null && mConfigFile.length() >= 1) {
                if(mConfigFile.equalsIgnoreCase(SKIP)) {
                    updateConfigUpdateState(UpdateResult.UPDATE_SKIP);
                    mUpdateState = UpdateState.UPDATE_STATE_FINISH;
                    doFirmwareUpdate();
                } else {
                    if(mUpdateResultMCU == UpdateResult.UPDATE_FAIL) {
                        updateConfigUpdateState(UpdateResult.UPDATE_FAIL);
                        mUpdateState = UpdateState.UPDATE_STATE_FINISH;
                        doFirmwareUpdate();
                        return;
                    }
                    doUpdateConfig();
                }
            } else {
                updateConfigUpdateState(UpdateResult.UPDATE_NOTFOUND);
                mUpdateState = UpdateState.UPDATE_STATE_FINISH;
                doFirmwareUpdate();
            }
        } else if(mUpdateState == UpdateState.UPDATE_STATE_CONFIG_AUTO_RETRY) {
            // Failures left from the first pass are resent; with none left, the stage finishes.
            if(mConfigFailList.size() > 0) {
                doUpdateConfigRetry();
            } else {
                mUpdateState = UpdateState.UPDATE_STATE_FINISH;
                try {
                    doFirmwareUpdate();
                } catch (Throwable e) {
                    throw e;
                }
            }
        } else if(mUpdateState == UpdateState.UPDATE_STATE_FINISH) {
            // Unbinds the service, removes the extracted files, reports the total and releases the
            // wake lock. FINISH does not move the stage any further.
            stopRingService();
            deleteExtractFolder(mExtractRFUFolder);
            setUpdateFinal();

            if ((mWakeLock != null) && (mWakeLock.isHeld())) {
                mWakeLock.release();
            }
        }
    }

    /**
     * Progress text shown in COLOR_SKIP, used for lines that are neither a success nor a failure.
     */
    private void updateStateText(final String msg) {
        if(mOnUpdateCallback != null) {
            mOnUpdateCallback.onUpdateState(msg, COLOR_SKIP);
        }
    }

    private void updateStateText(final String msg, int color) {
        if(mOnUpdateCallback != null) {
            mOnUpdateCallback.onUpdateState(msg, color);
        }
    }

    /**
     * Maps the result to a short text, with UPDATE_NONE giving an empty text. Unlike the stage
     * methods below, it stores nothing.
     */
    private void updateExtraRFUState(final UpdateResult updateResult) {
        if(mOnUpdateCallback != null) {
            String msg = "";
            if(updateResult == UpdateResult.UPDATE_NOTFOUND) {
                msg = "File not found";
            } else if(updateResult == UpdateResult.UPDATE_SKIP) {
                msg = "SKIP";
            } else if(updateResult == UpdateResult.UPDATE_FAIL) {
                msg = "Fail";
            } else if(updateResult == UpdateResult.UPDATE_SUCCESS) {
                msg = "Success";
            }

            mOnUpdateCallback.onUpdateRFU(msg, updateResult);
        }
    }

    /**
     * Stores the result before checking the callback, so setUpdateFinal and the later stages see
     * it even with no listener.
     */
    private void updateMCUUpdateState(final UpdateResult updateResult) {
        mUpdateResultMCU = updateResult;
        if(mOnUpdateCallback != null) {
            String updateMsg = "";
            if (updateResult == UpdateResult.UPDATE_NOTFOUND) {
                updateMsg = "File not found";
            } else if (updateResult == UpdateResult.UPDATE_SKIP) {
                updateMsg = "SKIP";
            } else if(updateResult == UpdateResult.UPDATE_FAIL){
                updateMsg = "Fail";
            } else if(updateResult == UpdateResult.UPDATE_SUCCESS){
                updateMsg = "Success";
            }
            mOnUpdateCallback.onUpdateMCU(updateMsg, updateResult);
        }
    }
    /**
     * Progress text only; the stored MCU result is left as it is.
     */
    private void updateMCUUpdateState(final String msg) {
        if(mOnUpdateCallback != null) {
            mOnUpdateCallback.onUpdateMCU(msg, UpdateResult.UPDATE_NONE);
        }
    }

    private void updateBTUpdateState(final UpdateResult updateResult) {
        mUpdateResultBT = updateResult;
        if(mOnUpdateCallback != null) {
            String updateMsg = "";
            if(updateResult == UpdateResult.UPDATE_NOTFOUND) {
                updateMsg = "File not found";
            } else if(updateResult == UpdateResult.UPDATE_SKIP) {
                updateMsg = "SKIP";
            } else if(updateResult == UpdateResult.UPDATE_FAIL){
                updateMsg = "Fail";
            } else if(updateResult == UpdateResult.UPDATE_SUCCESS){
                updateMsg = "Success";
            }
            mOnUpdateCallback.onUpdateBT(updateMsg, updateResult);
        }
    }

    private void updateBTUpdateState(final String msg) {
        if(mOnUpdateCallback != null) {
            mOnUpdateCallback.onUpdateBT(msg, UpdateResult.UPDATE_NONE);
        }
    }

    private void updateConfigUpdateState(final UpdateResult updateResult) {
        mUpdateResultConfig = updateResult;
        if(mOnUpdateCallback != null) {
            String updateMsg = "";
            if(updateResult == UpdateResult.UPDATE_NOTFOUND) {
                updateMsg = "File not found";
            } else if(updateResult == UpdateResult.UPDATE_SKIP) {
                updateMsg = "SKIP";
            } else if(updateResult == UpdateResult.UPDATE_FAIL){
                updateMsg = "Fail";
            } else if(updateResult == UpdateResult.UPDATE_SUCCESS){
                updateMsg = "Success";
            }
            mOnUpdateCallback.onUpdateConfig(updateMsg, updateResult);
        }
    }

    private void updateConfigUpdateState(final String msg) {
        if(mOnUpdateCallback != null) {
            mOnUpdateCallback.onUpdateConfig(msg, UpdateResult.UPDATE_NONE);
        }
    }

    /**
     * Example: MCU SKIP, BT SUCCESS and config NOTFOUND give "Something went wrong..." with FAIL,
     * while SKIP, SKIP and SUCCESS give "Total Success". Nothing is reported when no callback is
     * set.
     */
    private void setUpdateFinal() {
        if(mOnUpdateCallback == null) {
            return;
        }

        Log.e(TAG, "TOTAL : \nMCU : " + mUpdateResultMCU + "\nBT : " + mUpdateResultBT + "\nCONFIG : "+mUpdateResultConfig);
        if( mUpdateResultMCU != UpdateResult.UPDATE_NOTFOUND && mUpdateResultMCU != UpdateResult.UPDATE_FAIL &&
            mUpdateResultBT != UpdateResult.UPDATE_NOTFOUND && mUpdateResultBT != UpdateResult.UPDATE_FAIL &&
            mUpdateResultConfig != UpdateResult.UPDATE_NOTFOUND && mUpdateResultConfig != UpdateResult.UPDATE_FAIL ) {
            mOnUpdateCallback.onUpdateTotal("Total Success", UpdateResult.UPDATE_SUCCESS);
        } else {
            mOnUpdateCallback.onUpdateTotal("Something went wrong...", UpdateResult.UPDATE_FAIL);
        }
    }

    /**
     * Deletes depth first, removing the files and subfolders before their folder. listFiles
     * returns null for a missing path, and the exists check returns before the loop would use it;
     * delete results are not checked.
     */
    private void deleteExtractFolder(String dirPath){
        if (dirPath == null || dirPath.isEmpty()){
            return;
        }
        File dirFile = new File(dirPath);
        File[] files = dirFile.listFiles();
        if( !dirFile.exists() ){
            return;
        }

        for( int i = 0; i < files.length; i++ ){
            if( files[i].isDirectory() ){
                deleteExtractFolder(files[i].getAbsolutePath());
            } else {
                files[i].delete();
            }
        }

        dirFile.delete();
    }

    /**
     * Arms a 2000 ms watchdog after requestMtu, which onMtuChanged stops. If it fires, it closes
     * the GATT and takes the BT_RETRY path on the timer thread. Any earlier task is cancelled
     * first, so at most one is pending.
     */
    private void startRequestMTUTimer() {
        stopRequestMTUTimer();

        mRequestMTUTimerTask = new TimerTask() {
            @Override
            public void run() {
                stopRequestMTUTimer();
                Log.e(TAG, "Request MTU Timeout");
                updateStateText("Connection and GATT closed", COLOR_NOTFOUND);
                closeBleDevice();
                mUpdateState = UpdateState.UPDATE_STATE_BT_RETRY;
                doFirmwareUpdate();
            }
        };
        mRequestMTUTimer.schedule(mRequestMTUTimerTask, 2000);
    }

    /**
     * Does nothing when no task is pending, so it can be called on every path that leaves the MTU
     * wait.
     */
    private void stopRequestMTUTimer() {
        if (mRequestMTUTimerTask != null) {
            mRequestMTUTimerTask.cancel();
            mRequestMTUTimerTask = null;
        }
    }

    /**
     * Interprets GATT connection changes for the OTA. A disconnect with an error after BT was
     * marked SUCCESS reconnects the classic link 10000 ms later, with config following; before
     * that point, it closes the GATT and retries. A disconnect without an error only sets the
     * stage to CONFIG and starts nothing. A connection resets the OTA state machine to IDLE and
     * feeds it CONNECTED.
     */
    private void processConnectionStateChanged(boolean connected, boolean hasError) {
        Log.d("AAAA", "ConnectionStateChanged : "+connected +", hasError :" +hasError);
        if (!connected && hasError) {
            Log.d("AAAA", "ConnectionStateChanged mUpdateResultBT : "+mUpdateResultBT);
            if(mUpdateResultBT == UpdateResult.UPDATE_SUCCESS){
                mConnectFailCount = 0;
                mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                Log.e(TAG, "BT Update Success, Connect after 10 sec");
                mHandler.postDelayed(mReconnectRunnable,  10000);
            } else {
                Log.e(TAG, "ConnectionStateChanged BT Fail Auto Retry");
                closeBleDevice();
                mUpdateState = UpdateState.UPDATE_STATE_BT_RETRY;
                doFirmwareUpdate();
            }
            return;
        } else if (!connected) {
            mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
            return;
        }
        // m_time is taken after processEvent, so the measured time starts after the first command
        // has been queued.
        m_state = WS_UPGRADE_STATE_IDLE;
        processEvent(WS_UPGRADE_CONNECTED);
        m_time = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Called after every successful write, whether to the control point or to the data
     * characteristic. Progress is checked first, which can start verification once m_offset has
     * reached the image size; then, while m_bInTransfer is set, the next chunk is sent. Chunks
     * therefore go out one write completion at a time.
     */
    private void processCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        UpdateProgress();
        if (m_bInTransfer) sendOTAImageData();
    }

    /**
     * Only the raw value bytes are used; they are passed on with a fixed handle of 1.
     */
    private void processCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        characteristic.getStringValue(0);
        byte[] value = characteristic.getValue();

        ota_gatt_client_process_notification((short) 1, value, (short) value.length);
    }

    /**
     * Only one-byte notifications are interpreted, and longer ones are ignored.
     */
    private void ota_gatt_client_process_notification(short handle, byte[] value, short length) {
        byte status = value[0];
        if (length == 1) {
            switch (status) {
                case WICED_OTA_UPGRADE_STATUS_OK:
                    processEvent(WS_UPGRADE_RESPONSE_OK);
                    break;
                case WICED_OTA_UPGRADE_STATUS_CONTINUE:
                    processEvent(WS_UPGRADE_CONTINUE);
                    break;
                default:
                    processEvent(WS_UPGRADE_RESPONSE_FAILED);
                    break;
            }
        }
    }

    /**
     * OTA state machine. IDLE with CONNECTED sends PREPARE_DOWNLOAD; WAIT with OK sends DOWNLOAD;
     * DATA_TRANSFER with OK starts streaming, and START_VERIFICATION sends VERIFY. VERIFICATION
     * with OK or FAILED ends in VERIFIED or ABORTED, both passed to processProgress. Any other
     * state and event pair leaves m_state unchanged, so CONTINUE has no effect.
     */
    private void processEvent(int event) {
        Log.d(TAG, "ProcessEvent state : " + m_state + " Event: " + event);

        switch (m_state) {
            case WS_UPGRADE_STATE_IDLE:
                if (event == WS_UPGRADE_CONNECTED) {
                    if (m_PatchSize > 0 && m_Patch != null) {
                        // Notifications are switched on before the first command, so that the
                        // ring's answer to PREPARE_DOWNLOAD can be received.
                        registerOTANotification(true);
                        sendWsUpgradeCommand(WICED_OTA_UPGRADE_COMMAND_PREPARE_DOWNLOAD);
                        m_state = WS_UPGRADE_STATE_WAIT_FOR_READY_FOR_DOWNLOAD;
                        UpdateProgress();
                    } else {
                        // With no image loaded, the machine stays in IDLE and no command is sent.
                        updateStateText("Invalid Image File", COLOR_NOTFOUND);
                    }
                }
                break;
            case WS_UPGRADE_STATE_WAIT_FOR_READY_FOR_DOWNLOAD:
                if (event == WS_UPGRADE_RESPONSE_OK) {
                    m_offset = 0;
                    m_state = WS_UPGRADE_STATE_DATA_TRANSFER;
                    // The DOWNLOAD command carries the image size; the ring's OK to it, arriving
                    // in DATA_TRANSFER, starts the data stream.
                    sendWsUpgradeCommand(WICED_OTA_UPGRADE_COMMAND_DOWNLOAD, m_PatchSize);
                }
                break;
            case WS_UPGRADE_STATE_DATA_TRANSFER:
                if (event == WS_UPGRADE_RESPONSE_OK) {
                    // m_bInTransfer keeps a further OK from restarting the stream while it is
                    // running.
                    if (!m_bInTransfer) {
                        m_offset = 0;
                        m_bInTransfer = true;
                        sendOTAImageData();
                    }
                } else if (event == WS_UPGRADE_START_VERIFICATION) {
                    m_state = WS_UPGRADE_STATE_VERIFICATION;
                    sendWsUpgradeCommand(WICED_OTA_UPGRADE_COMMAND_VERIFY, m_crc32);
                } else if (event == WS_UPGRADE_ABORT) {
                    Log.d(TAG, "ProcessEvent state : 2 Event: 5");
                    m_state = WS_UPGRADE_STATE_ABORTED;
                }
                break;
            case WS_UPGRADE_STATE_VERIFICATION:
                if (event == WS_UPGRADE_RESPONSE_OK) {
                    Log.d(TAG, "ProcessEvent state : 3 Event: 1");
                    m_state = WS_UPGRADE_STATE_VERIFIED;
                    UpdateProgress();
                } else if (event == WS_UPGRADE_RESPONSE_FAILED) {
                    Log.d(TAG, "ProcessEvent state : 3 Event: 4");
                    m_state = WS_UPGRADE_STATE_ABORTED;
                    UpdateProgress();
                }
                break;
            case WS_UPGRADE_STATE_VERIFIED:
                break;
            case WS_UPGRADE_STATE_ABORTED:
                if (event == WS_UPGRADE_RESPONSE_OK) {
                    Log.d(TAG, "ProcessEvent state : 5 Event: 1");
                    UpdateProgress();
                }
                break;
        }
    }

    void UpdateProgress() {
        processProgress(m_state);
    }

    /**
     * Turns a state into progress text and any follow-up step, using m_offset and m_PatchSize. In
     * DATA_TRANSFER, reaching the full size fires START_VERIFICATION. VERIFIED marks BT as
     * SUCCESS, sets CONFIG and rebinds the service, and config then continues from
     * processConnectionStateChanged when the GATT link drops with an error. ABORTED moves to
     * config at once.
     */
    void processProgress(int progress) {
        int total = m_PatchSize;
        int current = m_offset;

        switch (progress) {
            case WS_UPGRADE_STATE_IDLE:
                break;
            case WS_UPGRADE_STATE_WAIT_FOR_READY_FOR_DOWNLOAD:
                Log.d(TAG, "ProcessProgress Ready For Download");
                break;
            case WS_UPGRADE_STATE_DATA_TRANSFER:
                String temp = "ProcessProgress offset: " +current +" of total: "+total;
                Log.d(TAG, temp);
                updateStateText(temp);
                // The two become equal once the final chunk has been queued, because
                // sendOTAImageData advances m_offset right after queuing each write.
                if (current == total) {
                    Log.d(TAG, "ProcessProgress - Sent Entire file param: " + current +
                            " total: " + total);
                    processEvent(WS_UPGRADE_START_VERIFICATION);
                    updateStateText("Download Verification", COLOR_SUCCESS);

                }
                break;
            case WS_UPGRADE_STATE_VERIFICATION:
                break;
            case WS_UPGRADE_STATE_VERIFIED:
            {
                Log.d(TAG, "ProcessProgress verified");
                long millisec = Calendar.getInstance().getTimeInMillis() - m_time;
                // The text shows the duration in whole seconds and the value
                // total*8*1000/millisec; for example, 100000 bytes in 20000 ms give "Success 20sec
                // (40000kbps)".
                String str = "Success " + millisec / 1000 + "sec" + " (" + total * 8 * 1000 / millisec + "kbps)";
                Log.d(TAG, "ProcessProgress status : " + str);
                updateStateText(str, COLOR_SUCCESS);

                updateBTUpdateState(UpdateResult.UPDATE_SUCCESS);
                mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                startRingService();
            }
            break;
            case WS_UPGRADE_STATE_ABORTED:
                updateStateText("BT F/W Update Fail", COLOR_NOTFOUND);
                Log.d(TAG, "ProcessProgress Aborted");
                mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                doFirmwareUpdate();
                break;
        }
    }


    /**
     * Send a vendor specific command to the peer.
     */
    private void sendWsUpgradeCommand(int cmd_code)
    {
        // Single-byte form that carries only the command code.
        byte data[] = new byte[1];

        data[0] = (byte)(cmd_code);
        writeOTAControlPointCharacteristic(data);
    }

    private void sendWsUpgradeCommand(int cmd_code, int value)
    {
        // Five bytes: the command code, then the value least significant byte first. Example:
        // DOWNLOAD (2) with size 70000 (0x00011170) becomes 02 70 11 01 00.
        byte data[] = new byte[5];

        data[0] = (byte)cmd_code;
        data[1] = (byte)(value & 0xff);
        data[2] = (byte)((value >> 8) & 0xff);
        data[3] = (byte)((value >> 16) & 0xff);
        data[4] = (byte)((value >> 24) & 0xff);
        writeOTAControlPointCharacteristic(data);
    }


    /**
     * Queues the next chunk of at most mtuUsed - 3 bytes, leaving room for the ATT write header.
     * Example: with an MTU of 259 and a 600-byte image, the chunks are 256, 256 and 88 bytes, and
     * m_bInTransfer drops when the last one is queued. If the state has become ABORTED, an ABORT
     * command is written instead of data.
     */
    private void sendOTAImageData()
    {

        String temp = "SendOTAImageData file param: " +m_offset +" sent of total: "+m_PatchSize;
        Log.d(TAG, temp);

        if(m_PatchSize > m_offset && m_state != WS_UPGRADE_STATE_ABORTED && m_bInTransfer)
        {
            int size = m_PatchSize - m_offset;
            size = (size > (mtuUsed - 3) ) ? (mtuUsed - 3) : size;

            byte data[] = new byte[ size ];

            for( int i = 0; i < size; i++)
                data[i] = m_Patch[m_offset + i];

            if( (m_offset + size) == m_PatchSize) {
                m_bInTransfer = false;
            }
            writeOTAControlDataCharacteristic(data);
            m_offset += size;
        }
        if(m_state == WS_UPGRADE_STATE_ABORTED)
        {
            sendWsUpgradeCommand(WICED_OTA_UPGRADE_COMMAND_ABORT);
        }
    }

    /* Function to dump data to Hexadecimal string */
    private char[] serial_gatt_dump_hex_string(byte[] rawData) {
        // Gives two upper-case hex digits per byte, high nibble first; the 0xFF mask turns byte -1
        // into 255, written FF. The result is used only in the control point log line.
        final char[] hexArray = "0123456789ABCDEF".toCharArray();

        char[] hexChars = new char[rawData.length * 2];
        int v;

        for ( int j = 0; j < rawData.length; j++ )
        {
            v = rawData[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return hexChars;
    }


    /*************************************************************************************
     *  GATT WRITE AND READ EVENT
     *************************************************************************************/
    /**
     * Write to the OTA Control Point Characteristic
     */
    private void writeOTAControlPointCharacteristic(byte[] value) {
        // Writes a command to the control point of whichever upgrade service discovery selected.
        // The write completes in onCharacteristicWrite, and the ring answers with a notification.
        // Errors are only logged.
        Log.d(TAG, "writeOTAControlPointCharacteristic");

        String temp = new String(serial_gatt_dump_hex_string(value));
        Log.d(TAG, "writeOTAControlPointCharacteristic value " +temp);

        try {
            BluetoothGattCharacteristic characteristic = null;

            characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt,
                            mSecureService ? RingConstant.SECURE_UPGRADE_SERVICE_UUID : RingConstant.UPGRADE_SERVICE_UUID,
                                RingConstant.UPGRADE_CHARACTERISTIC_CONTROL_POINT_UUID);

            mRequestQueue.addWriteCharacteristic(mPickedDeviceGatt, characteristic, value);
            mRequestQueue.execute();

        } catch (Throwable t) {
            Log.w(TAG, "Error Writing CP Characteristic");
        }
    }

    /**
     * Write the OTA Data Characteristic
     */
    private void writeOTAControlDataCharacteristic(byte[] value) {
        // Takes the same route for image chunks on the data characteristic; an error is also shown
        // as status text, and the stage carries on.
        try {
            BluetoothGattCharacteristic characteristic = null;

            characteristic = GattUtils.getCharacteristic(mPickedDeviceGatt,
                    mSecureService ? RingConstant.SECURE_UPGRADE_SERVICE_UUID : RingConstant.UPGRADE_SERVICE_UUID,
                    RingConstant.UPGRADE_CHARACTERISTIC_DATA_UUID);

            mRequestQueue.addWriteCharacteristic(mPickedDeviceGatt, characteristic, value);
            mRequestQueue.execute();

        } catch (Throwable t) {
            Log.w(TAG, "Error Writing CP Data characteristic");
            updateStateText("Error Writing CP Data characteristic", COLOR_NOTFOUND);
        }
    }

    /**
     * Turns on notifications for the control point locally and writes 0x03 0x00 to its client
     * configuration descriptor, which sets both the notification and indication bits (0x0003). If
     * the characteristic or the descriptor is missing, the GATT is closed and the BT_RETRY path
     * runs.
     */
    private void registerOTANotification(boolean enable) {
        if (mPickedDeviceGatt == null) {
            Log.e(TAG, "registerOTANotification mPickedDeviceGatt is null");
            return;
        }
        BluetoothGattCharacteristic notifyCharacteristic = null;
        BluetoothGattDescriptor descriptor = null;

        notifyCharacteristic = GattUtils.getCharacteristic(mPickedDeviceGatt,
                mSecureService ? RingConstant.SECURE_UPGRADE_SERVICE_UUID : RingConstant.UPGRADE_SERVICE_UUID,
                RingConstant.UPGRADE_CHARACTERISTIC_CONTROL_POINT_UUID);

        descriptor = GattUtils.getDescriptor(mPickedDeviceGatt,
                mSecureService ? RingConstant.SECURE_UPGRADE_SERVICE_UUID: RingConstant.UPGRADE_SERVICE_UUID,
                RingConstant.UPGRADE_CHARACTERISTIC_CONTROL_POINT_UUID,
                RingConstant.CLIENT_CONFIG_DESCRIPTOR_UUID);

        if ( (notifyCharacteristic == null) | (descriptor == null) ) {
            Log.e(TAG, "registerOTANotification notifyCharacteristic is : " + notifyCharacteristic);
            Log.e(TAG, "registerOTANotification descriptor is : " + descriptor);

            stopRequestMTUTimer();
            updateStateText("Connection and GATT closed", COLOR_NOTFOUND);
            closeBleDevice();
            mUpdateState = UpdateState.UPDATE_STATE_BT_RETRY;
            doFirmwareUpdate();
            return;
        }

        byte[] regValue = new byte[2];
        if (enable) {
            mPickedDeviceGatt.setCharacteristicNotification(notifyCharacteristic, true);
            regValue[0] = 0x03;
            regValue[1] = 0x00;
        } else {
            mPickedDeviceGatt.setCharacteristicNotification(notifyCharacteristic, false);
            regValue[0] = 0x00;
            regValue[1] = 0x00;
        }
        Log.d(TAG, "addWriteDescriptor");
        mRequestQueue.addWriteDescriptor(mPickedDeviceGatt, descriptor, regValue);
        mRequestQueue.execute();
    }

    /**
     * Reads the whole file into an array sized by File.length. read is repeated until it returns 0
     * or -1; once offset equals len it asks for 0 bytes, gets 0, and the loop ends. It returns
     * null for a missing file or any read error.
     */
    private byte[] getBytes(File file)
    {
        byte[] bytes = null;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                int len = (int) file.length();
                bytes = new byte[len];
                int readCount = 0;
                int offset = 0;
                while((readCount = fis.read(bytes,offset,len-offset)) > 0){
                    offset += readCount;
                }

            } catch (Exception e) {
                e.printStackTrace();
                bytes = null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bytes;
    }

    /**
     * Loads the BT image and computes its CRC from the lookup table in GattUtils. Starting from
     * 0xffffffff, each byte indexes the table with the low eight bits of byte XOR CRC, and the
     * entry is XORed with the CRC shifted right by 8 without sign. The final CRC is inverted. A
     * missing file leaves m_Patch and m_PatchSize as they were.
     */
    private void verifyBTFile()
    {
        File flashImage = new File(mBTFile);
        if (flashImage.exists()) {
            m_Patch = getBytes(flashImage);
            m_PatchSize = (int)flashImage.length();

            m_crc32 = 0xffffffff;
            for( byte b : m_Patch )
                m_crc32 = GattUtils.crc32_table[ (b ^ m_crc32) & 0xff ] ^ (m_crc32 >>> 8);
            m_crc32 = ~m_crc32;
            Log.d(TAG, "verifyBTFile m_crc32 = " +m_crc32);
        }
    }

    /**
     * Runs on the Bluetooth binder thread. The flow is: connected, a 1 s pause, the MTU request
     * with its watchdog, onMtuChanged, service discovery, then onServicesDiscovered starts the
     * OTA. Writes and notifications then drive processEvent until the link drops.
     */
    private class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            final String logText = "onConnectionStateChange(): address=="
                    + bluetoothGatt.getDevice().getAddress() + ", status = " + status +", state="+newState;
            Log.d(TAG, logText);
            updateStateText("BLE ConnectionState Change : " + newState);

            final boolean connectSuccess = newState == BluetoothProfile.STATE_CONNECTED;
            final boolean operationSuccess = status == BluetoothGatt.GATT_SUCCESS;

            if (connectSuccess && operationSuccess) {
                try {
                    // Waits 1000 ms on the callback thread before requesting the MTU.
                    Thread.sleep(1000);
                    Log.d(TAG, "Request MTU");
                    boolean result = bluetoothGatt.requestMtu(SERIAL_GATT_REQUEST_MTU);

                    Log.d(TAG, "Request MTU result : " + result);
                    startRequestMTUTimer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Status 133 goes straight to the BT_RETRY path. Other disconnects go through
            // processConnectionStateChanged, with hasError set when the status is not
            // GATT_SUCCESS.
            if (!connectSuccess && status == 133) {
                stopRequestMTUTimer();
                updateStateText("Connection and GATT closed", COLOR_NOTFOUND);
                bluetoothGatt.close();
                closeBleDevice();

                mUpdateState = UpdateState.UPDATE_STATE_BT_RETRY;
                doFirmwareUpdate();
                return;
            }
            if (!connectSuccess) {
                stopRequestMTUTimer();
                updateStateText("Connection and GATT closed", COLOR_NOTFOUND);
                bluetoothGatt.close();
                closeBleDevice();
                processConnectionStateChanged(false, !operationSuccess);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            Log.d(TAG, "onServicesDiscovered status:" + status);
            // A failed discovery closes the link and counts as a disconnect with an error.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                bluetoothGatt.close();
                try {
                    processConnectionStateChanged(false, true);
                } catch (Throwable t) {
                    Log.e(TAG, "error", t);
                }
            } else {
                try {
                    List<BluetoothGattService> gattServiceList = bluetoothGatt.getServices();
                    Log.e(TAG, "GattServiceList " + gattServiceList.size());
                    // The secure upgrade service is used when present; otherwise the plain one
                    // stays in use.
                    for (BluetoothGattService service : gattServiceList) {
                        if (RingConstant.SECURE_UPGRADE_SERVICE_UUID.equals(service.getUuid())) {
                            mSecureService = true;
                            break;
                        }
                    }
                    Log.e(TAG, "Secure " + mSecureService);
                    processConnectionStateChanged(true, false);
                    registerOTANotification(true);
                } catch (Throwable t) {
                    Log.e(TAG, "error", t);
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // trigger the next queued request regardless of status
            Log.d(TAG, "onCharacteristicRead status:" + status);
            mRequestQueue.next();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor,
                                     int status) {
            // trigger the next queued request regardless of status
            Log.d(TAG, "onDescriptorRead status:" + status);
            mRequestQueue.next();
        }

        @Override
        public void onCharacteristicChanged(
                BluetoothGatt bluetoothGatt,
                BluetoothGattCharacteristic characteristic) {
            Log.d(TAG, "onCharacteristicChanged characteristic:" + characteristic.toString());

            try {
                processCharacteristicNotification(characteristic);
            } catch (Throwable t) {
                Log.e(TAG, "error", t);
            }
        }

        /**
         * Completes a descriptor write, and next lets the queue send what follows, such as the
         * PREPARE_DOWNLOAD command.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {
            Log.d(TAG, "onDescriptorWrite status:" + status);
            mRequestQueue.next();
        }

        /**
         * Stops the watchdog and keeps the reported MTU for chunk sizing, even when the status is
         * not success. On success, it starts service discovery and returns without advancing the
         * queue. If discovery cannot start, the link is closed and counted as a disconnect without
         * an error.
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "onMtuChanged  mtu = " + mtu);
            stopRequestMTUTimer();
            mtuUsed = mtu;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    ota_state.peer_mtu = (short) mtu;
                } catch (Throwable t) {
                    Log.e(TAG, "error", t);
                }
                boolean result = gatt.discoverServices();
                if (result) {
                    return;
                }
                gatt.close();
                processConnectionStateChanged(false, false);
            }
            mRequestQueue.next();
        }

        /**
         * Only successful writes move the OTA forward, but the queue advances in every case.
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.d(TAG, "onCharacteristicWrite status:" + status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    processCharacteristicWrite(characteristic);
                } catch (Throwable t) {
                    Log.e(TAG, "error", t);
                }
            }
            mRequestQueue.next();
        }
    }

    class ota_state_t {
        short  peer_mtu;
    }

    /**
     * Registers mBtStateReceiver for ACL, adapter and pairing broadcasts; registration errors are
     * printed and otherwise ignored. unregisterBluetooth removes it again.
     */
    protected void registerBluetooth() {
        IntentFilter filters = new IntentFilter();
        filters.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filters.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filters.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filters.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filters.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        try {
            mContext.registerReceiver(mBtStateReceiver, filters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * caught here.
     */
    protected void unregisterBluetooth() {
        try {
            mContext.unregisterReceiver(mBtStateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delayed reconnect used after the BT class write and after a verified OTA. It connects only
     * when the ring is not already connected, so a link restored in the meantime is left alone.
     */
    private Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            int state = RingApplication.getBluetoothState();
            if(state != BLUETOOTH_STATE_CONNECTED) {
                mRingManager.connect(mPickedDevice);
            }
        }
    };

    /**
     * Counts each connect failure. Below 10 it reconnects mPickedDevice, and a new failure posts
     * it again from cbBluetoothStatus. At 10, a pending BT stage is failed and config follows,
     * BT_CLASS ends config as success, and any other stage simply continues through
     * doFirmwareUpdate.
     */
    private Runnable mFailReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            mConnectFailCount++;
            Log.e(TAG, "Connect fail count : " + mConnectFailCount);
            if(mConnectFailCount >= 10) {
                if(mUpdateState == UpdateState.UPDATE_STATE_BT) {
                    updateStateText("BT F/W Update Fail", COLOR_NOTFOUND);
                    updateBTUpdateState(UpdateResult.UPDATE_FAIL);
                    mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
                    mConnectFailCount = 0;
                }else if(mUpdateState == UpdateState.UPDATE_STATE_BT_CLASS) {
                    doUpdateConfigResult(UpdateResult.UPDATE_SUCCESS);
                    return;
                }
                doFirmwareUpdate();
            } else {
                Log.e(TAG, "Reconnect UpdateState : " + String.valueOf(mUpdateState) );
                mRingManager.connect(mPickedDevice);
            }
        }
    };

    /**
     * Accepts a device only when it has a non-empty name and a non-empty address that is longer
     * than eight characters and begins with 00:19:01, ignoring case; for example,
     * 00:19:01:AA:BB:CC passes.
     */
    private boolean isSupportDevice(BluetoothDevice dev) {
        if (dev == null) {
            return false;
        }
        String name = dev.getName();
        if( ((name == null) | (name != null && name.isEmpty()))) {
            return false;
        }
        final String DEFAULT_MAC_PREFIX = "00:19:01";
        String address = dev.getAddress();
        if( (address == null | (address != null && address.isEmpty()))) {
            return false;
        }
        boolean result = false;
        if ((address.length() > DEFAULT_MAC_PREFIX.length())
                && (address.substring(0, DEFAULT_MAC_PREFIX.length())).equalsIgnoreCase(DEFAULT_MAC_PREFIX)) {
            result = true;
        }
        return result;
    }

    /**
     * Calls BluetoothDevice.removeBond through reflection, since that method is hidden from the
     * public SDK, and any failure is printed. It does nothing without a picked device.
     */
    public void removeBond() {
        DebugUtil.Log(TAG, "removeBond mPickedDevice : " + mPickedDevice);
        if(mPickedDevice == null) return;
        try {
            Method m = mPickedDevice.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.invoke(mPickedDevice, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires when no matching device appeared within 10000 ms: it stops the scan, fails BT, stops
     * the RingManager link and continues with config.
     */
    private Runnable scanErrorRunnable = new Runnable() {
        @Override
        public void run() {
            DebugUtil.Log(TAG, "SCAN FAILED TIMEOUT");
            mBLEScanner.stopScan(mScanCallback);

            updateStateText("BT F/W Update Fail, Scan timeout", COLOR_NOTFOUND);
            updateBTUpdateState(UpdateResult.UPDATE_FAIL);
            mUpdateState = UpdateState.UPDATE_STATE_CONFIG;

            mRingManager.stop();
            doFirmwareUpdate();
        }
    };

    /**
     * The first result whose address matches the picked device wins; mScanSuccess stops later
     * results from connecting again.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            Log.d("AAAA", "onScanResult : " + result.getDevice().getAddress() + " mpic : " + mPickedDevice.getAddress());
            super.onScanResult(callbackType, result);

            if(mScanSuccess) { return; }
            final BluetoothDevice device = result.getDevice();
            if(device.getAddress().equalsIgnoreCase(mPickedDevice.getAddress())) {
                mScanSuccess = true;
                mHandler.removeCallbacks(scanErrorRunnable);
                connectBle(device);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e("AAAA", "onScanFailed : " + errorCode);
            updateStateText("BT F/W Update Fail, Scan errorCode : " + errorCode, COLOR_NOTFOUND);
            super.onScanFailed(errorCode);
            // A scan error only shows text and restarts the adapter; unless a match still arrives,
            // the pending scan timeout ends the BT stage.
            if(mBtAdapter != null) {
                mBtAdapter.disable();
                mBtAdapter.enable();
            }
        }

    };

    /**
     * Stops the scan and opens the GATT to mPickedDevice, whose address matched the scan result,
     * with autoConnect and LE transport; progress continues in GattCallback. A null GATT fails BT
     * and moves to config. It returns false only for a null device.
     */
    private boolean connectBle(BluetoothDevice device) {
        Log.d(TAG, "stopScan");
        mBLEScanner.stopScan(mScanCallback);

        updateStateText("Connect BLE Mode device");
        if (device == null) {
            Log.d("AAAA", "---device == null");
            return false;
        }

        mPickedDeviceGatt = null;
        mPickedDeviceGatt = mPickedDevice.connectGatt(mContext, true, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        if (mPickedDeviceGatt == null) {
            updateBTUpdateState(UpdateResult.UPDATE_FAIL);
            mUpdateState = UpdateState.UPDATE_STATE_CONFIG;
            doFirmwareUpdate();
            updateStateText("Connect BLE Mode device fail", COLOR_NOTFOUND);
        }
        return true;
    }

    private void disconnect() {
        if (mPickedDeviceGatt != null) {
            mPickedDeviceGatt.disconnect();
        }
    }

    /**
     * Disconnects and closes the current GATT and drops the reference, so the retry path opens a
     * new one. It does nothing when no GATT is open.
     */
    private void closeBleDevice() {
        if (mPickedDeviceGatt != null) {
            Log.d(TAG, "closeBleDevice");
            disconnect();
            mPickedDeviceGatt.close();
            mPickedDeviceGatt = null;
        }
    }


}
