/*
 * Runs as a sticky service that keeps the ring scanner link through RingManager. It reconnects to
 * the last saved device, reacts to Bluetooth system broadcasts, and takes scan, batch, log and
 * alarm messages through mHandler. Connection changes pass through getBluetoothStatus, which
 * updates the tray icon, the inactivity disconnection alarm, notifications and registered UI
 * callbacks. On a new connection it also queues device-name, terminator and battery requests on
 * the Dispatcher, and a good battery reply schedules a silent update. Scanned data reaches UI
 * callbacks only while the app is in the foreground, and is then passed to sendWedgeData, which
 * types it, pastes it or broadcasts it. initService must run first, from onBind or onStartCommand,
 * because it sets mContext, mRingManager, mDispatcher and mNotiUtil.
 */
package ex.dev.tool.ringcontrol.service;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.StatusBarManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import ex.dev.sdk.ring.BatteryInfo;
import ex.dev.sdk.ring.OnBluetoothCallback;
import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Dispatcher;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.constant.RingConstant;
import ex.dev.tool.ringcontrol.entity.RingControlCfgEntity;
import ex.dev.tool.ringcontrol.scan.ScanDemoActivity;
import ex.dev.tool.ringcontrol.util.AutoDisconnectionAlarmHelper;
import ex.dev.tool.ringcontrol.util.ConfigUtil;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.NotificationUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;
import ex.dev.tool.ringcontrol.util.SilentUpdateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays three roles: RingManager's connect callback through getBluetoothStatus, the source of the
 * RingInterface request constants used to build each RingCall, and the receiver of RingCall
 * results in onResponseSuccess and onResponseFail.
 */
public class RingService extends Service implements OnBluetoothCallback, RingInterface, RingCall.RingCallback {
    private final String TAG = "RingService";

    /* ============================================================== *
     * Service variables
     * ============================================================== */
    private final IBinder mBinder = new RingServiceBinder();

    /* ============================================================== *
     * SDK variables
     * ============================================================== */
    private RingManager mRingManager = null;
    /**
     * Created once in initService. Every request below is enqueued here, and both response
     * handlers report finished(call) to it before they look at the result.
     */
    private Dispatcher mDispatcher = null;

    /**
     * Null until the first initService, where it also works as the "already set up" flag. The
     * manager, dispatcher and receiver registration are therefore created only once per service
     * instance.
     */
    private Context mContext = null;
    /**
     * Static. It is set from arg1 of the batch-start message and passed unchanged as the
     * "remaining" value with every batch record; nothing here decrements it.
     */
    private static int mBatchCount = 0;
    /** Injects key events off the main thread, one at a time and in the order they were sent. */
    private static final ExecutorService mKeyInjectExecutor = Executors.newSingleThreadExecutor();

    /**
     * Built with new RingApplication() in initService. setStatusBarIcon, isForegroundTask and
     * getRingControlEntity also create it when null, because they can run before initService has
     * set it.
     */
    private RingApplication mRingApplication = null;
    /**
     * Replaced on every initService call and null before the first one, so every notification path
     * assumes initialisation has already run.
     */
    private NotificationUtil mNotiUtil = null;

    /**
     * A local binder: a client bound in the same process gets the service object itself and calls
     * registerServiceCallback, getRingManager and the other public methods directly.
     */
    public class RingServiceBinder extends Binder {
        public RingService getService() {
            return RingService.this;
        }
    }

    /**
     * Initialises on bind as well as on start, so a client that only binds still finds the manager
     * attached to this service's handler and callback.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        initService();
        return mBinder;
    }

    public RingManager getRingManager() {
        return mRingManager;
    }

    /* ============================================================== *
     * Service callback
     * ============================================================== */
    private ArrayList<IRingServiceCallback> mServiceCallbacks = new ArrayList<IRingServiceCallback>();

    /**
     * Implemented by UI components. The data callbacks are invoked from mHandler.handleMessage, so
     * they run on the looper of the thread that created the service. The status and receiver
     * callbacks come from the manager callback or the broadcast receiver.
     */
    public interface IRingServiceCallback {
        void cbBluetoothStatus(int iResult, BluetoothDevice bluetoothDevice);
        void cbBluetoothFail();
        void cbBluetoothReceiver(Intent intent);
        void cbBatchData(byte[] data, int iLength, int iRemaining);
        void cbBarcodeData(byte[] data, int iLength);
        void cbLogData(String message, int iLength);
        void cbLogDataEnd();
        void cbLowStatus(int iType, int iLevel);
        void cbScanDelay();
    }

    /**
     * The list allows duplicates: a callback registered twice is called twice per event.
     * unregisterServiceCallback removes only its first occurrence.
     */
    public void registerServiceCallback(IRingServiceCallback callback) {
        mServiceCallbacks.add(callback);
    }

    public void unregisterServiceCallback(IRingServiceCallback callback) {
        mServiceCallbacks.remove(callback);
    }

    /**
     * This dispatcher and the receiver, status, low-status and scan-delay dispatchers notify every
     * non-null callback whether or not the app is in the foreground.
     */
    private void dispatchServiceCallback_Fail() {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                callback.cbBluetoothFail();
            }
        }
    }

    private void dispatchServiceCallback_Receiver(Intent intent) {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                callback.cbBluetoothReceiver(intent);
            }
        }
    }

    private void dispatchServiceCallback_Status(int iResult, BluetoothDevice bluetoothDevice) {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                callback.cbBluetoothStatus(iResult, bluetoothDevice);
            }
        }
    }

    /**
     * This dispatcher and the barcode, log and log-end dispatchers skip the UI while the app is in
     * the background, and they check isForegroundTask again for each callback. The handler still
     * passes batch and barcode data to sendWedgeData afterwards.
     */
    private void dispatchServiceCallback_Batch(byte[] data, int iLength, int iRemaining) {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                if(isForegroundTask()) {
                    callback.cbBatchData(data, iLength, iRemaining);
                }
            }
        }
    }

    private void dispatchServiceCallback_Barcode(byte[] data, int iLength) {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                if(isForegroundTask()) {
                    callback.cbBarcodeData(data, iLength);
                }
            }
        }
    }

    private void dispatchServiceCallback_Log(String message, int iLength) {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                if(isForegroundTask()) {
                    callback.cbLogData(message, iLength);
                }
            }
        }
    }

    private void dispatchServiceCallback_LogEnd() {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                if(isForegroundTask()) {
                    callback.cbLogDataEnd();
                }
            }
        }
    }

    private void dispatchServiceCallback_LowStatus(int iType, int iPercent) {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                callback.cbLowStatus(iType, iPercent);
            }
        }
    }

    private void dispatchSeviceCallback_ScanDelay() {
        for(IRingServiceCallback callback: mServiceCallbacks) {
            if(callback != null) {
                callback.cbScanDelay();
            }
        }
    }

    /* ============================================================== *
     * Service Overriden Functions
     * ============================================================== */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        initService();

        // Clears the tray icon on every start. getBluetoothStatus shows it again once a connected
        // state is reported.
        setStatusBarIcon(this, false);

        // A start carrying the "boot" extra only posts a notification, and only when the app is
        // not in the foreground. It does not try to reconnect.
        if(intent != null && intent.hasExtra("boot")) {
            if(!isForegroundTask()) {
                mNotiUtil.sendNotification("RingControl", "Ring Service started.");
            }
        } else {
            // With the adapter off, the service shows a toast and stays alive without connecting.
            // START_STICKY is returned on both paths.
            if(!isEnableBT()) {
                showToast("An app wants to turn on Bluetooth!", true);
                return START_STICKY;
            }

            // Uses the address that getBluetoothStatus saved on the last successful connection.
            // With no saved address (null), nothing is connected.
            String connectedDevice = PreferenceUtil.getInstance(mContext).getStringPreference("CONNECTED_DEVICE");
            if(connectedDevice != null) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(connectedDevice);
                mRingManager.connect(bluetoothDevice);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any start or bind command, so the service is promoted to the foreground as
        // soon as it is created.
        createRingNotificationChannel();
    }

    public void createRingNotificationChannel() {
        final Context appContext = getApplicationContext();
        // Below Android O the method does nothing: no channel is created and startForeground is
        // not called.
        if (appContext == null) return;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notiChannel = new NotificationChannel("22",
                    "Ring Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notiChannel);

            Intent regIntent = new Intent(appContext, RingControlActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, regIntent, 0);

            Notification.Builder builder = new Notification.Builder(appContext, "22");
            builder.setContentTitle(getString(R.string.app_name) + " Ring Service")
                    .setSmallIcon(R.drawable.ic_find_alarm).setContentIntent(pendingIntent);
            // The notification uses channel "22", created just above, and is posted through
            // startForeground with id 2. The channel must exist before the builder's notification
            // is shown.
            startForeground(2, builder.build());
        }
    }

    /**
     * True only while the default adapter is on. onStartCommand and the bond/connection branch of
     * the receiver use it to skip connecting.
     */
    private boolean isEnableBT() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter.isEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugUtil.Log(TAG, "onDestroy unregisterBluetooth");
        // Teardown order: cancel the inactivity alarm, unregister the receiver, hide the icon,
        // then drop all pending handler work, including a delayed updateRunnable.
        removeDisconnectionTimeout();
        unregisterBluetooth();
        setStatusBarIcon(this, false);
        mHandler.removeCallbacksAndMessages(null);
        // The manager is a shared instance from RingManager.getInstance, so the handler and
        // callback are detached here to keep it from calling into a destroyed service. initService
        // attaches them again.
        if (mRingManager != null) {
            mRingManager.setHandler(null);
            mRingManager.setBluetoothConnectCallback(null);
        }
    }

    /* ============================================================== *
     * Service Common Functions
     * ============================================================== */
    private void initService() {
        DebugUtil.Log(TAG, "initService");

        // Executes once: the dispatcher is started with executorService() right after it is built,
        // before anything is enqueued, and the receiver is registered.
        if(mContext == null) {
            mContext = getApplicationContext();
            mRingManager = RingManager.getInstance(mContext);
            mDispatcher = new Dispatcher();
            mDispatcher.executorService();
            registerBluetooth();
        }

        // 3 : connected
        if (getBluetoothState() != 3) {
            setStatusBarIcon(this, false);
        }

        // The handler and callback are reattached on every call, not only the first. A rebind or
        // restart after onDestroy cleared them on the shared manager therefore restores them.
        mRingManager.setHandler(mHandler);
        mRingManager.setBluetoothConnectCallback(this);
        mRingManager.acceptStart();
        // Both objects are replaced on each call. Anything they hold in instance fields is lost
        // between a bind and a start.
        mNotiUtil = new NotificationUtil(mContext);
        mRingApplication = new RingApplication();
    }

    /* ============================================================== *
     * Auto-Update Part
     * ============================================================== */
    public void setSilentUpdating(boolean isUpdating) {
        // The flag lives in static RingApplication state, so the receiver, getBluetoothStatus,
        // saveTerminator and the update callbacks all read the same value.
        RingApplication.setIsSilentUpdating(isUpdating);
    }

    public boolean isSilentUpdating() {
        return RingApplication.isSilentUpdating();
    }

    /* ============================================================== *
     * Service Callback From UI
     * ============================================================== */
    private void setBluetoothState(int iState) {
        // Kept in static RingApplication state and compared in getBluetoothStatus, which uses it
        // to detect a real change.
        RingApplication.setBluetoothStatus(iState);
    }

    private int getBluetoothState() {
        return RingApplication.getBluetoothState();
    }

    @Override
    public void getBluetoothStatus(int iResult, BluetoothDevice bluetoothDevice) {
        // Called by RingManager and by this service itself: from the receiver, and from the alarm
        // listener with state 4.
        DebugUtil.Log(TAG, "getBluetoothStatus = " + iResult + ", device = " + bluetoothDevice);

        // 3 : connected, 4 : disconnected
        if(iResult == 3) {
            // On connect: clear any disconnection notice, arm the inactivity alarm, show the tray
            // icon and reset the symbology items to null. This runs before the duplicate check, so
            // a repeated connected report still re-arms the alarm.
            mNotiUtil.removeDisconnectionNotification();
            updateDisconnectionTimeout();
            setStatusBarIcon(this, true);
            mRingApplication.setSymbologiesItems(null);
        } else {
            // Any result other than 3 cancels the alarm and hides the icon, including a repeated
            // report of the current state.
            removeDisconnectionTimeout();
            setStatusBarIcon(this, false);
        }

        // Stops here when the state has not changed. For example, two reports of 4 in a row: the
        // second only refreshes the icon and alarm, and sends no callbacks, saved address or
        // notifications.
        if(getBluetoothState() == iResult) {
            return;
        }

        setBluetoothState(iResult);
        // The name and terminator are read once the state is 3: RingCall runs only in that state.
        if(iResult == 3) saveTerminator();
        // UI callbacks receive every real state change, foreground or not.
        dispatchServiceCallback_Status(iResult, bluetoothDevice);

        if(iResult == 3 && bluetoothDevice != null) {
            // Saved for onStartCommand, which reconnects to this address on the next plain start.
            PreferenceUtil.getInstance(mContext).putStringPrefrence("CONNECTED_DEVICE", bluetoothDevice.getAddress());
        }

        DebugUtil.Log(TAG, "isForegroundTask = " + isForegroundTask() + ", bluetoothDevice = " + bluetoothDevice + ", isSilentUpdating = " + isSilentUpdating());

        // The bitwise | evaluates all three conditions. Background notifications go out only when
        // the app is in the background, a device object is known and no silent update is running.
        // A null device, as from adapter-off events, ends here.
        if(isForegroundTask() | (bluetoothDevice == null) | isSilentUpdating()) {
            return;
        }

        if(iResult == 3) {
            // On a new connection in the background: load the config JSON into RingApplication
            // when the file exists, post the connected notice, then request battery info. A good
            // battery reply may start the silent update.
            RingControlCfgEntity ringControlEntity = ConfigUtil.getRingControlJsonFile(mContext);
            if(ringControlEntity != null) mRingApplication.setRingControlCfgEntity(ringControlEntity);
            mNotiUtil.sendNotification(NotificationUtil.NOTI_ID_CONNECTED, "RingControl", bluetoothDevice.getName() + " is connected.");
            getBatteryInfo();
        } else if(iResult == 4) {
            // Only states 3 and 4 post a notice; any other changed state notifies nothing.
            mNotiUtil.sendNotification(NotificationUtil.NOTI_ID_DISCONNECTED, "RingControl", bluetoothDevice.getName() + " is disconnected.");
        }
    }

    private void setStatusBarIcon(Context context, boolean show) {
        // Below Android O the icon is never touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if(mRingApplication == null) {
            mRingApplication = new RingApplication();
        }

        // The icon is shown or removed only when this stored boolean preference is true. Show and
        // remove use the same "RING_TRAY_ICON" slot, so remove clears what show set.
        if(PreferenceUtil.getInstance(mContext).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
            StatusBarManager statusBarManager = context.getSystemService(StatusBarManager.class);

            Log.e(TAG, "setStatusBarIcon active : " + show);
            if (show) {
                statusBarManager.setIcon("RING_TRAY_ICON", R.drawable.ic_barcode_scan_s, 0, "RING_TRAY_ICON");
            } else {
                statusBarManager.removeIcon("RING_TRAY_ICON");
            }
        }
    }

    private void saveTerminator() {
        // Skipped during a silent update. Otherwise the name request is queued before the
        // terminator request, and both results are stored in onResponseSuccess.
        if(isSilentUpdating()) return;

        RingCall call = new RingCall(this, GET_DEVICE_NAME, null, this);
        mDispatcher.enqueue(call);

        call = new RingCall(this, GET_SCAN_TERMINATOR, null, this);
        mDispatcher.enqueue(call);
    }

    /**
     * Requests the battery info of the connected ring; the result arrives in onResponseSuccess.
     */
    private void getBatteryInfo() {
        // The battery result goes to canUpdateBatteryInfo in onResponseSuccess; a failure gives
        // only a toast in onResponseFail.
        RingCall call = new RingCall(this, GET_BATTERY_INFO, null, this);
        mDispatcher.enqueue(call);
    }

    private boolean getTempLessLimit(int iTemp) {
        // The result is stored as celTemp in whole degrees. Example: 2981 gives (2981-2731)/10 =
        // 25. Integer division truncates toward zero, so 2726 gives -5/10 = 0, not -1.
        int celTemp = (iTemp - 2731) / 10;
        if (celTemp < RingConstant.BATTERY_TEMP_LIMIT) {
            return true;
        }

        return false;
    }

    @Override
    public void onResponseSuccess(RingCall call, Response response) {
        // The call is reported finished to the dispatcher first, before the result is handled, so
        // even an empty battery response releases it.
        mDispatcher.finished(call);

        switch (response.getRingInterface()) {
            case GET_DEVICE_NAME:
                // Stored statically and used in battery-fault notices, the failure toast and the
                // update-complete notice.
                RingApplication.setSupportDeviceName(response.getStrResult());
                break;

            case GET_BATTERY_INFO:
                if(response.getBatteryInfo() != null) {
                    // A usable battery schedules updateRunnable 2000 ms later on mHandler.
                    // onDestroy removes it if it is still pending.
                    if(canUpdateBatteryInfo(response.getBatteryInfo())) {
                        mHandler.postDelayed(updateRunnable, 2000);
                    } else {
                        showToast(getString(R.string.toast_battery_cannot_update), true);
                    }
                }
                break;

            case GET_SCAN_TERMINATOR:
                Log.d(TAG, "GET_SCAN_TERMINATOR : " + response.getnResult());
                // The numeric terminator is read later by sendWedgeData, to strip the last
                // character, and by sendTerminatorKeyEvent, to choose the key.
                RingApplication.setTerminator(response.getnResult());
                break;
        }
    }

    private boolean canUpdateBatteryInfo(BatteryInfo batteryInfo) {
        // Calls getTempLessLimit a second time only to log its result; the decision below calls it
        // again.
        Log.e(TAG, "GET_BATTERY_INFO level : " + batteryInfo.getLevel() + ", temp less limit ? " + getTempLessLimit(batteryInfo.getTemperature()) + ", charging ? : " + (batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING));

        // True when the level is at or above the limit and the temperature is not below its limit.
        // Otherwise only charging allows an update. Example: a low level while charging gives
        // true; a good level, cold, not charging gives false.
        if(batteryInfo.getLevel() >= RingConstant.BATTERY_LEVEL_LIMIT &&
                getTempLessLimit(batteryInfo.getTemperature()) == false) {
            return true;
        } else {
            if(batteryInfo.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                return true;
            }

            return false;
        }
    }

    @Override
    public void onResponseFail(RingCall call, Response response) {
        // Only a failed battery request is shown to the user. Name and terminator failures are
        // silent, and the previous static values stay in use.
        mDispatcher.finished(call);

        switch (response.getRingInterface()) {
            case GET_BATTERY_INFO:
                showToast("Bluetooth communication with " + RingApplication.getSupportDeviceName() + " has failed.", true);
                break;
        }
    }

    /**
     * Created with no explicit looper, so it is bound to the looper of the thread that builds the
     * service. initService hands it to RingManager, whose messages carry a data array in obj, its
     * length in arg1, or a level in arg1.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte [] scanData = null;
            String strLogMessage = null;
            DebugUtil.Log(TAG, "msg : " + msg.what);
            switch (msg.what) {
                case 9: // batch data
                    // Each batch record re-arms the inactivity alarm and clears the batch-start
                    // flag set by message 8.
                    updateDisconnectionTimeout();
                    PreferenceUtil.getInstance(mContext).putBooleanPreference("PREFERENCE_BATCH_START", false);
                    scanData = (byte []) msg.obj;
                    DebugUtil.Log(TAG, "MESSAGE_BATCH : " + new String(scanData, 0, msg.arg1));

                    // The remaining count passed on is the value received with message 8. It stays
                    // the same for every record of that batch.
                    dispatchServiceCallback_Batch(scanData, msg.arg1, mBatchCount);
                    sendWedgeData(scanData, msg.arg1);
                    break;

                case 8: // batch transfer start
                    PreferenceUtil.getInstance(mContext).putBooleanPreference("PREFERENCE_BATCH_START", true);
                    // Stores the expected record count, acknowledges through setNotificationACK,
                    // and opens the scan demo screen only when the app is in the foreground.
                    mBatchCount = msg.arg1;

                    DebugUtil.Log(TAG, "MSG_BATCH_TRANS_START : " + mBatchCount);
                    mRingManager.setNotificationACK();
                    goScanDemo();
                    break;

                case 1: // barcode
                    // A live scan re-arms the inactivity alarm, then goes to foreground UI
                    // callbacks and to the wedge output.
                    updateDisconnectionTimeout();
                    scanData = (byte []) msg.obj;
                    DebugUtil.Log(TAG, "MSG_BARCODE : " + new String(scanData, 0, msg.arg1));

                    dispatchServiceCallback_Barcode(scanData, msg.arg1);
                    sendWedgeData(scanData, msg.arg1);
                    break;

                case 10: // log data
                    updateDisconnectionTimeout();
                    scanData = (byte []) msg.obj;
                    // Log bytes are decoded with the platform default charset, not the configured
                    // result charset used by sendWedgeData.
                    strLogMessage = new String(scanData, 0, msg.arg1);
                    DebugUtil.Log(TAG, "MESSAGE_LOG_DATA : " + strLogMessage);
                    dispatchServiceCallback_Log(strLogMessage, msg.arg1);
                    break;

                case 11: // data end
                    DebugUtil.Log(TAG, "MESSAGE_DATA_END");
                    dispatchServiceCallback_LogEnd();
                    break;

                case 5: // low battery
                    DebugUtil.Log(TAG, "MSG_LOW_BATTERY : " + msg.arg1);
                    // arg1 selects the text: 1 low, 2 critical, 3 battery fault with the stored
                    // device name. Any other value posts nothing.
                    if (msg.arg1 == 1) {
                        String contentText = getResources().getString(R.string.battery_low);
                        mNotiUtil.sendNotification(2, "Low Battery", contentText);
                    } else if (msg.arg1 == 2) {
                        String contentText = getResources().getString(R.string.battery_critical);
                        mNotiUtil.sendNotification(2, "Low Battery", contentText);
                    } else if (msg.arg1 == 3) {
                        String contentText = getResources().getString(R.string.battery_fault, RingApplication.getSupportDeviceName());
                        mNotiUtil.sendNotification(2, "No battery", contentText);
                    }
                    break;

                case 6: // low temperature
                    DebugUtil.Log(TAG, "MSG_LOW_TEMPERATURE : " + msg.arg1);
                    // arg1 1 means low and 2 means shutdown. Other values post nothing.
                    if (msg.arg1 == 1) {
                        String contentText = getResources().getString(R.string.temperature_low);
                        mNotiUtil.sendNotification(3, "Low Temperature", contentText);
                    } else if (msg.arg1 == 2) {
                        String contentText = getResources().getString(R.string.temperature_shutdown);
                        mNotiUtil.sendNotification(3, "Low Temperature", contentText);
                    }
                    break;

                case 2: // receive fail
                    // The receive failure goes only to UI callbacks; the connection state is not
                    // changed here.
                    dispatchServiceCallback_Fail();
                    break;
            }
        }
    };

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            // Both results are compared with equalsIgnoreCase below, so the ConfigUtil getters
            // must return non-null strings.
            String strConfig = ConfigUtil.getAutoUpdateConfigFile(mContext);
            String strRFU = ConfigUtil.getAutoUpdateRFUFile(mContext);
            // The update is skipped only when both the config file and the RFU file report SKIP.
            // Either one alone starts it.
            if(strConfig.equalsIgnoreCase(SilentUpdateUtil.SKIP) && strRFU.equalsIgnoreCase(SilentUpdateUtil.SKIP)) {
                DebugUtil.Log(TAG, "startSilentUpdate  SKIP");
            } else {
                // With the stored boolean preference set, the location mode is written before the
                // update: sensors-only, or high accuracy from Android P on.
                boolean isChecked = PreferenceUtil.getInstance(mContext).getBooleanPreference("PREFERENCE_POINTMOBILE");
                if(isChecked) {
                    int mode = Settings.Secure.LOCATION_MODE_SENSORS_ONLY;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                        mode = Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
                    }
                    Settings.Secure.putInt(getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
                }

                // Each update stage reports through this callback. The stage results map to
                // progress steps 0 to 8, and fail or not-found results also post a separate plain
                // notice.
                SilentUpdateUtil silentUpdateUtil = new SilentUpdateUtil(mContext, strConfig, strRFU, false);
                silentUpdateUtil.setUpdateCallback(new SilentUpdateUtil.ISilentUpdateCallback() {
                    @Override
                    public void onUpdateStart() {
                        mNotiUtil.sendNotificationProgress("RingControl", "Silent Update Start", 0);
                    }

                    @Override
                    public void onUpdateState(String message, int second) {
                        DebugUtil.Log(TAG, "onUpdateState = " + message);
                    }

                    @Override
                    public void onUpdateRFU(String message, SilentUpdateUtil.UpdateResult result) {
                        DebugUtil.Log(TAG, "onUpdateRFU = " + message);
                        if(result == SilentUpdateUtil.UpdateResult.UPDATE_NONE) {
                            mNotiUtil.sendNotification("RingControl", message);
                        } else {
                            mNotiUtil.sendNotificationProgress("RingControl", "Extract RFU " + message, 1);
                            // The bitwise | tests both results; either one posts the failure
                            // notice after the progress update.
                            if (result == SilentUpdateUtil.UpdateResult.UPDATE_FAIL | result == SilentUpdateUtil.UpdateResult.UPDATE_NOTFOUND) {
                                mNotiUtil.sendNotification("RingControl", "Extract RFU " + message);
                            }
                        }
                    }

                    @Override
                    public void onUpdateMCU(String message, SilentUpdateUtil.UpdateResult result) {
                        if(result == SilentUpdateUtil.UpdateResult.UPDATE_NONE) {
                            mNotiUtil.sendNotificationProgress("RingControl", message, 2);
                        } else {
                            mNotiUtil.sendNotificationProgress("RingControl", "MCU Update " + message, 3);
                            if (result == SilentUpdateUtil.UpdateResult.UPDATE_FAIL | result == SilentUpdateUtil.UpdateResult.UPDATE_NOTFOUND) {
                                mNotiUtil.sendNotification("RingControl", "MCU Update " + message);
                            }
                        }
                    }

                    @Override
                    public void onUpdateBT(String message, SilentUpdateUtil.UpdateResult result) {
                        if(result == SilentUpdateUtil.UpdateResult.UPDATE_NONE) {
                            mNotiUtil.sendNotificationProgress("RingControl", message, 4);
                        } else {
                            mNotiUtil.sendNotificationProgress("RingControl", "BT Update " + message, 5);
                            if (result == SilentUpdateUtil.UpdateResult.UPDATE_FAIL | result == SilentUpdateUtil.UpdateResult.UPDATE_NOTFOUND) {
                                mNotiUtil.sendNotification("RingControl", "BT Update " + message);
                            }
                        }
                    }

                    @Override
                    public void onUpdateConfig(String message, SilentUpdateUtil.UpdateResult result) {
                        if(result == SilentUpdateUtil.UpdateResult.UPDATE_NONE) {
                            mNotiUtil.sendNotificationProgress("RingControl", message, 6);
                        } else {
                            mNotiUtil.sendNotificationProgress("RingControl", "Apply Config " + message, 7);
                            if (result == SilentUpdateUtil.UpdateResult.UPDATE_FAIL | result == SilentUpdateUtil.UpdateResult.UPDATE_NOTFOUND) {
                                mNotiUtil.sendNotification("RingControl", "Apply Config " + message);
                            }
                        }
                    }

                    @Override
                    public void onUpdateTotal(String message, SilentUpdateUtil.UpdateResult result) {
                        mNotiUtil.sendNotificationProgress("RingControl", "AutoUpdate " + message, 8);
                        if(result == SilentUpdateUtil.UpdateResult.UPDATE_SUCCESS) {
                            mNotiUtil.sendNotification("RingControl", "Preparation to use " + RingApplication.getSupportDeviceName() + " is completed.");
                        }
                        // The silent-update flag is cleared only here, whatever the total result
                        // is. If this callback never comes, the flag stays set, and the receiver
                        // and getBluetoothStatus keep skipping their normal work.
                        setSilentUpdating(false);
                    }
                });

                // The flag is set before the update starts, so connection events raised by the
                // update itself are ignored by the receiver and do not trigger reconnects.
                setSilentUpdating(true);
                silentUpdateUtil.doSilentUpdate();
            }
        }
    };

    private BroadcastReceiver myRingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                DebugUtil.Log(TAG, "onReceive ====="+intent.getAction());
            }
            // The manager state is read once, before the action checks, and used by both request
            // replies and the bond/connection branch.
            int bluetoothState = mRingManager.getState();
            // A disconnect request stops the manager and skips every later step, including UI
            // dispatch.
            if (intent.getAction().equals("action.REQUEST_PM5_DISCONNECT")) {
                mRingManager.stop();
                return;

            } else if (intent.getAction().equals("action.REQUEST_PM5_STATE")) {
                Log.d(TAG, "onReceive ACTION_REQUEST_PM5_STATE PM5 Status : " + bluetoothState);
                // A state request calls acceptStop, then replies with exactly one broadcast,
                // chosen by whether the state is 3.
                mRingManager.acceptStop();
                if (bluetoothState == 3) {
                    sendBroadcast(new Intent("action.RESPONSE_PM5_CONNECT_STATE"));
                } else {
                    sendBroadcast(new Intent("action.RESPONSE_PM5_DISCONNECT_STATE"));
                }
                return;
            }

            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            DebugUtil.Log(TAG,"onReceive action : "+ action + ", state : " + bluetoothState);
            if(device != null) {
                DebugUtil.Log(TAG, "onReceive device : " + device.getAddress() + ", name : " + device.getName() + ", bond :" + device.getBondState());
                // Intents that carry a device are dropped unless isSupportDevice accepts it.
                // Intents without a device, such as adapter state changes, continue.
                if(!isSupportDevice(device)) {
                    DebugUtil.Log(TAG, "onReceive : This is not support device");
                    return;
                }
            }

            // UI callbacks receive every intent that passes the device filter, even while a silent
            // update is running.
            dispatchServiceCallback_Receiver(intent);

            if(isSilentUpdating()) {
                // During a silent update, only an ACL disconnect is recorded, as state 4, and
                // directly in RingApplication. getBluetoothStatus is bypassed, so no
                // notifications, alarm or icon changes happen.
                if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    RingApplication.setBluetoothStatus(4);
                }
                return;
            }

            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int iState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    DebugUtil.Log(TAG,"ACTION_STATE_CHANGED : " + iState);
                    switch (iState) {
                        // When the adapter is turning off, the user is asked to enable it again. A
                        // disconnect is reported with the intent's device, which is null for
                        // adapter intents, so no disconnect notice is posted. Then the manager
                        // stops.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(enableBtIntent);
                            getBluetoothStatus(4, device);
                            mRingManager.stop();
                            break;
                    }
                    break;

                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    // Only a toast; the actual connection is driven by RingManager and the
                    // bond/connection branch below.
                    showToast(device.getName()+" connecting...", true);
                    break;

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                // Connects only to a bonded device, while not already connecting and with the
                // adapter on. With no current device, or a different one, it connects to the new
                // device. For the same device it reconnects unless the state is already 3.
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    if(device == null) {
                        break;
                    }

                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        break;
                    }

                    // 2 : connecting
                    if (bluetoothState == 2) {
                        break;
                    }

                    if(!isEnableBT()) {
                        showToast("An app wants to turn on Bluetooth!", true);
                        break;
                    }

                    BluetoothDevice bluetoothDevice = mRingManager.getConnectDevice();
                    if(bluetoothDevice == null || !device.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                        showToast(device.getName()+" connecting...", true);
                        Log.e(TAG, action + " connect " +device);
                        mRingManager.connect(device);
                        break;
                    }

                    if(device.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                        if(bluetoothState != 3) {
                            showToast(device.getName()+" connecting...", true);
                            Log.e(TAG, action +" connect " +device+", state = "+bluetoothState);
                            mRingManager.connect(device);
                        }
                        break;
                    }
                    break;

                case BluetoothDevice.ACTION_PAIRING_REQUEST:
                    if (device != null) {
                        // Pairing is confirmed automatically, but only for devices that passed
                        // isSupportDevice above.
                        device.setPairingConfirmation(true);
                    }
                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    BluetoothDevice connectedDevice = mRingManager.getConnectDevice();

                    DebugUtil.Log(TAG, "ACTION_ACL_DISCONNECTED : " + connectedDevice);
                    // When the stored boolean preference is set, the scanner key is activated
                    // again on every ACL disconnect of a supported device.
                    if (PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
                        mRingApplication.setScannerKeyActivation(true);
                    }

                    // A disconnect is reported only when the disconnecting device's name matches
                    // the current device's name and the state was 3. Other devices' disconnects
                    // change nothing here.
                    if(connectedDevice != null && connectedDevice.getName().equalsIgnoreCase(device.getName())) {
                        if(bluetoothState == 3) {
                            DebugUtil.Log(TAG, "ACTION_ACL_DISCONNECTED : " + connectedDevice + ", Stop");
                            getBluetoothStatus(4, device);
                        }
                    }
                    break;

                case Intent.ACTION_SHUTDOWN:
                    // When the stored boolean preference is set, the scanner key is activated
                    // again at shutdown, as on an ACL disconnect.
                    if (PreferenceUtil.getInstance(getApplicationContext()).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
                        mRingApplication.setScannerKeyActivation(true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private boolean isForegroundTask() {
        if(mRingApplication == null) {
            mRingApplication = new RingApplication();
        }

        // Reads the foreground flag through the RingApplication instance held here. The instance
        // is created on first use if initService has not run yet.
        if(mRingApplication.getAppForeground()) {
            return true;
        }

        return false;
    }

    private void goScanDemo() {
        // The scan demo screen is never opened from the background. NEW_TASK is required to start
        // an activity from a service context, and CLEAR_TOP reuses an existing instance of that
        // screen.
        if(!isForegroundTask()) return;

        final Intent intent = new Intent(this, ScanDemoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /* ============================================================== *
     * Wedge Mode
     * ============================================================== */
    private RingControlCfgEntity getRingControlEntity() {
        if(mRingApplication == null) {
            mRingApplication = new RingApplication();
        }
        // When no config is loaded, a new default entity is built from the context on each call.
        // It is not stored back.
        return mRingApplication.getRingControlCfgEntity() == null ? new RingControlCfgEntity(mContext) : mRingApplication.getRingControlCfgEntity();
    }

    private void updateDisconnectionTimeout() {
        // A loaded config wins and its timeout is saved. Without one, the last saved value is
        // used, or the default. Example: config 300 is saved as 300; a later call with no config
        // still arms 300.
        RingControlCfgEntity ringControlEntity = mRingApplication.getRingControlCfgEntity();
        int iTime = 0;
        if(ringControlEntity != null) {
            iTime = ringControlEntity.getRingControlEntity().getDisconnection_timeout();
            PreferenceUtil.getInstance(getApplicationContext()).putIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT", iTime);
        } else {
            iTime = PreferenceUtil.getInstance(getApplicationContext()).getIntPreference("BLUETOOTH_DISCONNECTION_TIMEOUT", RingConstant.DEFAULT_BT_DISCONNECTION_TIMEOUT);
        }

        Log.e(TAG, "updateDisconnectionTimeout : " + iTime);
        // Every call re-arms the alarm with the timeout and replaces the listener, so each scan or
        // connect restarts the countdown.
        AutoDisconnectionAlarmHelper.getInstance(RingService.this).setAutoDisconnectionTimeout(iTime);
        AutoDisconnectionAlarmHelper.getInstance(RingService.this).setAutoDisconnectionAlarmListener(new AutoDisconnectionAlarmHelper.OnAutoDisconnectionAlarmListener() {
            @Override
            public void onDisconnectionAlarm() {
                // On expiry: post the disconnection notice, report state 4 (which also cancels the
                // alarm and hides the icon), then stop the manager.
                Log.e(TAG, "Disconnection Timeout ++++++++");
                mNotiUtil.sendDisconnectionNotification(mRingManager.getConnectDevice().getName());
                getBluetoothStatus(4, mRingManager.getConnectDevice());
                mRingManager.stop();
            }
        });
    }

    private void removeDisconnectionTimeout() {
        Log.e(TAG, "removeDisconnectionTimeout +++++++++++++ ");
        AutoDisconnectionAlarmHelper.getInstance(RingService.this).removeAutoDisconnectionTimeout();
    }

    private void sendWedgeData(byte [] data, int iLength) {
        String charset = null;
        String encodedString = null;
        RingControlCfgEntity.RingControlEntity ringControlEntity = getRingControlEntity().getRingControlEntity();

        Log.d(TAG, "original string: " + new String(data, 0, iLength));
        // An unknown or unsupported charset name makes the String constructor throw, and then the
        // scan is dropped after its stack trace is logged.
        charset = ringControlEntity.getResult_charset();
        try {
            encodedString = new String(data, 0, iLength, charset);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Log.d(TAG, "charset : " + charset + ", encodedString : " + encodedString + ", Terminator : " + RingApplication.getTerminator());

        // Decoded strings shorter than two characters are never sent, the empty string included.
        if((encodedString.isEmpty()) | (encodedString.length() < 2)) {
            return;
        }

        // With a terminator configured, every output type except the broadcast (type 3) drops the
        // last character and byte. Example: "ABC" plus one terminator byte, length 4, becomes
        // "ABC", length 3. The terminator is then sent as a key by sendTerminatorKeyEvent.
        if (RingApplication.getTerminator() != RingConstant.TERMINATOR_NONE && ringControlEntity.getResult_type() != 3) {
            encodedString = encodedString.substring(0, encodedString.length() - 1);
            iLength--;
        }

        switch (ringControlEntity.getResult_type()) {
            case 1:
                // Type 1 types the raw bytes as key events. Types 2 and 4 paste through the
                // clipboard, with type 2 using KEYCODE_PASTE from Android N on. Any other type
                // sends nothing.
                sendScanBytesToKeyEvent(data, iLength);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sendClipboardPaste(getApplicationContext(), encodedString);
                } else {
                    sendClipboardCtrlV(getApplicationContext(), encodedString);
                }
                break;
            case 3:
                // The broadcast uses the configured action, an optional category and configured
                // extra names. It carries the decoded string, a copy of the first iLength bytes
                // and a fixed source value, and keeps any terminator.
                Intent intent = new Intent();
                intent.setAction(ringControlEntity.getIntent_action());
                if(ringControlEntity.getIntent_category() != null && !ringControlEntity.getIntent_category().isEmpty()) {
                    intent.addCategory(ringControlEntity.getIntent_category());
                }
                intent.putExtra(ringControlEntity.getIntent_extra_decode_value(), encodedString);
                intent.putExtra(ringControlEntity.getIntent_extra_decode_byte_value(), Arrays.copyOf(data, iLength));
                intent.putExtra(ringControlEntity.getIntent_extra_source_of_scanner(), "dev.scanner.ring");
                sendBroadcast(intent);
                break;
            case 4:
                sendClipboardCtrlV(getApplicationContext(), encodedString);
                break;
        }
    }

    private void sendTerminatorKeyEvent() {
        long eventTime = 0;
        int keycode = 0;
        int terminator = RingApplication.getTerminator();

        // CF, LF and CFLF all map to Enter, TAB to Tab and SPACE to Space. Any other non-NONE
        // value keeps keycode 0, which is still sent.
        if (terminator != RingConstant.TERMINATOR_NONE) {
            switch (terminator) {
                case RingConstant.TERMINATOR_CF:
                case RingConstant.TERMINATOR_LF:
                case RingConstant.TERMINATOR_CFLF:
                    keycode = KeyEvent.KEYCODE_ENTER;
                    break;
                case RingConstant.TERMINATOR_TAB:
                    keycode = KeyEvent.KEYCODE_TAB;
                    break;
                case RingConstant.TERMINATOR_SPACE:
                    keycode = KeyEvent.KEYCODE_SPACE;
                    break;
            }

            DebugUtil.Log(TAG, "sendTerminatorKeyEvent terminator : " + terminator + ", keycode = " + keycode);
            eventTime = SystemClock.uptimeMillis();
            // The down event uses the same time for down and event time. The up event keeps that
            // down time with a fresh event time, so the two form one key press.
            sendKeyEvent(new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_DOWN, keycode, 0, 0));
            sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime,
                    KeyEvent.ACTION_UP, keycode, 0, 0));
        }
    }

    private void sendScanBytesToKeyEvent(final byte [] bytes, final int length) {
        if(bytes == null) {
            Log.e(TAG, "sendScanBytesToKeyEvent bytes is null");
            return;
        }

        // A new thread runs for every scan. Its key events and its terminator come from that
        // thread, while the actual injections, if used, still go through the shared single
        // executor.
        Thread thread = new Thread() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                InputConnection inputConnection = null;
                KeyEvent[] keyEvents = null;

                if(imm == null) {
                    DebugUtil.Log(TAG, "sendKeyEvent imm = null");
                }

                if(imm != null) {
                    inputConnection = getCurrentInputConnection(imm);
                }

                if(inputConnection == null) {
                    DebugUtil.Log(TAG, "sendKeyEvent inputConnection = null");
                }

                // Each byte is cast to a char, and negative bytes become chars 0xFF80 to 0xFFFF.
                // Example: 0x41 becomes 'A'. getEvents returns null for a char with no key
                // sequence, and iterating null throws; the catch then skips just that character.
                KeyCharacterMap kcm = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                for (int i = 0; i < length; i++) {
                    try {
                        keyEvents = kcm.getEvents(new char[]{(char) bytes[i]});
                        for (KeyEvent event : keyEvents) {
                            if (event != null) {
                                sendKeyEvent(inputConnection, event);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The terminator key goes last, after every character of this scan has been passed
                // on.
                sendTerminatorKeyEvent();
            }
        };
        thread.start();
    }

    private void sendKeyEvent(InputConnection inputConnection, KeyEvent event) {
        // With the stored boolean preference set, events go to the given input connection, or are
        // injected when there is none. Without it they are always injected.
        if(PreferenceUtil.getInstance(mContext).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
            if(inputConnection == null) {
                sendInjectKeyEvent(event);
                return;
            }

            try {
                inputConnection.sendKeyEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sendInjectKeyEvent(event);
        }
    }

    private void sendKeyEvent(KeyEvent event) {
        // Unlike the overload above, this one looks up the input connection for every event and
        // falls back to injection when the manager or the connection is missing.
        if(PreferenceUtil.getInstance(mContext).getBooleanPreference("PREFERENCE_POINTMOBILE")) {
            InputMethodManager imm = null;
            InputConnection inputConnection = null;
            imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            if(imm == null) {
                DebugUtil.Log(TAG, "sendKeyEvent imm = null");
                sendInjectKeyEvent(event);
                return;
            }

            inputConnection = getCurrentInputConnection(imm);
            if(inputConnection == null) {
                DebugUtil.Log(TAG, "sendKeyEvent inputConnection = null");
                sendInjectKeyEvent(event);
                return;
            }

            try {
                inputConnection.sendKeyEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sendInjectKeyEvent(event);
        }
    }

    /**
     * InputMethodManager.getCurrentInputConnection() is the handheld framework's hidden member, so
     * it is called through reflection; without it there is no connection.
     */
    private InputConnection getCurrentInputConnection(InputMethodManager imm) {
        try {
            // Any reflection failure, such as the method being absent, returns null, so both
            // sendKeyEvent overloads fall back to injection.
            return (InputConnection) imm.getClass().getMethod("getCurrentInputConnection").invoke(imm);
        } catch (Exception e) {
            return null;
        }
    }

    private void sendInjectKeyEvent(final KeyEvent event) {
        Log.d(TAG, "sendInjectKeyEvent");
        // Returns at once. A new Instrumentation is created for each event, and sendKeySync runs
        // on the executor thread.
        mKeyInjectExecutor.execute(new Runnable() {
            public void run() {
                Instrumentation inst = new Instrumentation();
                inst.sendKeySync(event);
            }
        });
    }

    private void sendClipboardPaste(Context context, String encodedString) {
        Log.d(TAG, "KEYCODE_PASTE : " + encodedString);
        // Replaces the primary clipboard with the scan text under the "barcode" label before the
        // paste key is sent.
        ClipData clip = ClipData.newPlainText("barcode", encodedString);

        ClipboardManager clipboardManager = (ClipboardManager)
                context.getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clip);

        long eventTime = SystemClock.uptimeMillis();
        // A KEYCODE_PASTE down/up pair makes the focused field paste the clip just set, then the
        // terminator key follows.
        sendKeyEvent(new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PASTE, 0,
                0));
        sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime,
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PASTE, 0,
                0));
        sendTerminatorKeyEvent();
    }

    private void sendClipboardCtrlV(Context context, String encodedString) {
        Log.d(TAG, "KEYCODE_V : " + encodedString);
        ClipData clip = ClipData.newPlainText("barcode", encodedString);

        ClipboardManager clipboardManager = (ClipboardManager)
                context.getSystemService(CLIPBOARD_SERVICE);
        // Same clipboard step as sendClipboardPaste. It is used below Android N and always for
        // result type 4.
        clipboardManager.setPrimaryClip(clip);

        long eventTime = SystemClock.uptimeMillis();
        // Both events carry META_CTRL_MASK, so the target sees Ctrl+V rather than a plain V. The
        // terminator follows the pair.
        sendKeyEvent(new KeyEvent(eventTime, eventTime,
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_V, 0,
                KeyEvent.META_CTRL_MASK));
        sendKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), eventTime,
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_V, 0,
                KeyEvent.META_CTRL_MASK));
        sendTerminatorKeyEvent();
    }

    /* ============================================================== *
     * Common Function
     * ============================================================== */
    private void showToast(String text, boolean bLong) {
        // Uses mContext, so it must not run before initService has set it.
        Toast.makeText(mContext, text, bLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /* ============================================================== *
     * Filter Common Function
     * ============================================================== */
    private void registerBluetooth() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        // These two response actions reach the receiver, pass the device filter with no device
        // extra, go to UI callbacks and end in the default case.
        intentFilter.addAction("action.RESPONSE_RS5100_CONNECT_STATE");
        intentFilter.addAction("action.RESPONSE_RS5100_DISCONNECT_STATE");
        // Priority only affects ordered broadcasts; ordinary broadcasts reach every registered
        // receiver regardless of it.
        intentFilter.setPriority(999);
        // Other apps ask for the ring's state or its disconnect: only those holding the app's
        // signature permission may.
        IntentFilter requestFilter = new IntentFilter();
        requestFilter.addAction("action.REQUEST_PM5_STATE");
        requestFilter.addAction("action.REQUEST_PM5_DISCONNECT");
        requestFilter.setPriority(999);
        try {
            // One receiver is registered under two filters. If the first registration throws, the
            // permission-protected second one is never attempted.
            registerReceiver(myRingReceiver, intentFilter);
            registerReceiver(myRingReceiver, requestFilter, "ex.dev.tool.ringcontrol.permission.RING_REQUEST", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void unregisterBluetooth() {
        try {
            // One call removes both registrations. An IllegalArgumentException from a receiver
            // that was never registered is only logged.
            unregisterReceiver(myRingReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

    }

    private boolean isSupportDevice(BluetoothDevice device) {
        String bleName = null;
        String address = null;
        if(device == null) {
            return false;
        }

        // A device is supported only with a non-empty name and an address longer than 8 characters
        // whose first eight match "00:19:01", ignoring case. Example: "00:19:01:AA:BB:CC" passes,
        // a device with no name fails.
        bleName = device.getName();
        if(bleName == null || bleName.isEmpty()) {
            return false;
        }

        address = device.getAddress();
        if(address == null || address.isEmpty()) {
            return false;
        }

        if(address.length() > 8 && address.substring(0,8).equalsIgnoreCase("00:19:01")) {
            return true;
        }
        return false;
    }

}
