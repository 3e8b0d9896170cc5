/*
 * Runs one command against a ring scanner through RingManager and hands the outcome back on the
 * Android main thread. The constructor captures the command code, its Request and a RingCallback,
 * and builds a Callable. That Callable loops while the host Bluetooth state from RingApplication
 * and the RingManager state both equal 3 and cancel() has not been called. Each pass sends the
 * code to one RingManager call and fills a shared Response. run() executes the Callable on the
 * RxJava io scheduler, then calls onResponseFail for a negative result and onResponseSuccess
 * otherwise. A failing command gets at most two attempts, and thrown errors only reach
 * handleError.
 */
package ex.dev.tool.ringcontrol.bluetooth.dispatcher;

import android.content.Context;
import android.util.Log;

import ex.dev.sdk.ring.BatteryInfo;
import ex.dev.sdk.ring.RingManager;
import ex.dev.sdk.ring.SymbologyValue;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.entity.SymValueEntity;
import ex.dev.tool.ringcontrol.util.DebugUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Implements Runnable so a dispatcher can start it. It also implements RingInterface, which
 * supplies the command-code constants matched unqualified in the switch below.
 */
public class RingCall implements Runnable, RingInterface {

    private final String TAG                = "RingCall";
    /**
     * Upper bound on attempts for a failing command, counting the first try. After the second
     * failure retry reaches 2 and the failed Response is returned.
     */
    private final int    RETRY_CNT          = 2;

    /**
     * Built once in the constructor and executed by run(); it is package-private, so other classes
     * in this package can reach it as well.
     */
    Callable<Response>   call;

    private RingManager  ringManager;
    /**
     * Command code from RingInterface. The Callable captures the constructor parameter of the same
     * name, and run() reads this field only for logging.
     */
    private int          ringInterface;
    private Request      request;
    /**
     * Receives one of its two methods for each run() whose Callable finishes without throwing,
     * always on the main thread.
     */
    private RingCallback ringCallback;
    /**
     * Written by cancel() on any thread and read in the Callable's loop check on the io thread;
     * volatile makes the write visible there without locking.
     */
    private volatile boolean canceled;

    /**
     * Both methods receive this RingCall, so one callback object can serve many calls and tell
     * them apart, plus the filled Response. Which one fires depends only on whether nResult is
     * negative.
     */
    public interface RingCallback{
        void onResponseSuccess(RingCall call, Response response);
        void onResponseFail(RingCall call, Response response);
    }

    /**
     * Stores the collaborators and builds the Callable but performs no ring I/O; nothing is sent
     * until run() is called.
     */
    public RingCall(Context context, int ringInterface, Request request, RingCallback ringCallback) {
        this.ringManager = RingManager.getInstance(context);
        this.ringInterface = ringInterface;
        this.request = request;
        this.ringCallback = ringCallback;

        // The lambda reads the constructor parameters ringInterface and request, not the fields.
        // It reads the canceled field directly, so a cancel() made after construction is still
        // seen.
        call = () -> {
            // One Response serves every attempt. Whatever an earlier attempt stored in its other
            // fields stays there unless a later attempt overwrites it.
            Response response = new Response(ringInterface, -1, false, null, null, null);
            // Counts failed attempts only, since a successful attempt returns at once.
            int retry = 0;
            // keeps trying while both the host and the ring report state 3 and the call is not canceled
            while (!(RingApplication.getBluetoothState() != 3 | ringManager.getState() != 3 | canceled)) {
                DebugUtil.Log(TAG, "interface = " + ringInterface);
                // The same Response is reused across attempts, so the result is reset to 0 here.
                // Some cases never set nResult: the host MAC read, the boolean getters, the prefix
                // and suffix getters, and an unknown interface falling into default. These always
                // report success on the first attempt.
                response.setnResult(0);
                // Each case fills only the Response fields its command needs. Most setters read
                // request without a null check, so a null request for them throws inside the
                // Callable, ends in handleError and fires no callback.
                switch (ringInterface) {
                    case GET_BATTERY_INFO:
                        // A null BatteryInfo marks failure and is retried; otherwise the object is
                        // stored and nResult keeps the 0 from the reset.
                        BatteryInfo batteryInfo = ringManager.getSysBatteryStatus();

                        DebugUtil.Log(TAG, "GET_BATTERY_INFO result : " + batteryInfo);
                        if (batteryInfo == null) {
                            response.setnResult(-1);
                        } else {
                            response.setBatteryInfo(batteryInfo);
                        }
                        break;

                    case GET_BT_MAC_ADDRESS:
                        String btAddress = ringManager.getBTMACAddress();

                        DebugUtil.Log(TAG, "GET_BT_MAC_ADDRESS : " + btAddress);
                        // A null or empty string counts as failure but is still stored as
                        // strResult, so a failed response carries that null or empty value.
                        // The firmware version, device serial number and part number reads
                        // behave the same way.
                        if (btAddress == null || (btAddress != null && btAddress.isEmpty())) response.setnResult(-1);

                        response.setStrResult(btAddress);

                        break;

                    case GET_DEVICE_FW_VERSION:
                        String devFwVersion = ringManager.getSysDeviceFWVersion();

                        DebugUtil.Log(TAG, "GET_DEVICE_FW_VERSION result : " + devFwVersion);
                        if (devFwVersion == null || (devFwVersion != null && devFwVersion.isEmpty())) response.setnResult(-1);

                        response.setStrResult(devFwVersion);

                        break;

                    case GET_SCANNER_SN:
                        String[] scannerSN = ringManager.getSysScannerSerialNumber();

                        // At least two entries are required. With exactly two, both are copied in
                        // order into strResults and nResult stays 0. A null or one-entry array
                        // sets -1 and leaves strResults as it was.
                        if (scannerSN != null && scannerSN.length >= 2) {
                            List<String> results = new ArrayList<>();
                            for (String s : scannerSN) {
                                DebugUtil.Log(TAG, "GET_SCANNER_SN : " + s);
                                results.add(s);
                            }

                            response.setStrResults(results);
                        } else {
                            response.setnResult(-1);
                        }

                        break;

                    case GET_SCANNER_FW_VERSION:
                        String scannerFwVersion = ringManager.getSysScannerFWVersion();

                        DebugUtil.Log(TAG, "GET_SCANNER_FW_VERSION result : " + scannerFwVersion);
                        if (scannerFwVersion == null || (scannerFwVersion != null && scannerFwVersion.isEmpty()))
                            response.setnResult(-1);

                        response.setStrResult(scannerFwVersion);

                        break;

                    case GET_BT_FW_VERSION:
                        String btFwVersion = ringManager.getBTFWVersion();

                        DebugUtil.Log(TAG, "GET_BT_FW_VERSION result : " + btFwVersion);
                        if (btFwVersion == null || (btFwVersion != null && btFwVersion.isEmpty()))
                            response.setnResult(-1);

                        response.setStrResult(btFwVersion);

                        break;

                    // The count doubles as the status, so zero stored barcodes is a success; only
                    // a negative value is retried and reported as failure.
                    case GET_BATCH_COUNT:
                        // number of stored barcodes
                        response.setnResult(ringManager.getSysNumberOfStoredBarcodes());
                        break;

                    case GET_HOST_BT_MAC:
                        String hostBtMac = ringManager.getConnectedHostBTMACAddress();

                        DebugUtil.Log(TAG, "GET_HOST_BT_MAC result : " + hostBtMac);
                        response.setStrResult(hostBtMac);

                        break;

                    // The requested integer is passed straight through, and the setter's return
                    // becomes the status. The same pattern holds for the other integer setters
                    // below.
                    case SET_BATCH_MODE:
                        DebugUtil.Log(TAG, "SET_BATCH_MODE request : " + request.getnValue());
                        response.setnResult(ringManager.setBatchMode(request.getnValue()));
                        break;

                    // The mode itself is the status, so any non-negative mode counts as success.
                    case GET_BATCH_MODE:
                        // batch mode
                        response.setnResult(ringManager.getBatchMode());
                        break;

                    case SET_SEND_BATCH_DATA:
                        // stop the batch job
                        response.setnResult(ringManager.startStopStdBatchJob(false));
                        break;

                    case SET_START_BATCH_MODE:
                        // start the batch job
                        response.setnResult(ringManager.startStopStdBatchJob(true));
                        break;

                    case GET_DEVICE_NAME:
                        String devName = ringManager.getBTDeviceName();

                        DebugUtil.Log(TAG, "GET_DEVICE_NAME result : " + devName);
                        // Unlike the other string reads, a null or empty name is not copied into
                        // strResult. A failed response therefore carries whatever an earlier
                        // attempt stored there, or its constructed value.
                        if (devName == null || (devName != null && devName.isEmpty())) {
                            response.setnResult(-1);
                        } else {
                            response.setStrResult(devName);
                        }

                        break;

                    // The name is forwarded as given; no length or emptiness check happens before
                    // setBTDeviceName.
                    case SET_DEVICE_NAME:
                        DebugUtil.Log(TAG, "SET_DEVICE_NAME value : " + request.getStrValue());
                        response.setnResult(ringManager.setBTDeviceName(request.getStrValue()));
                        break;

                    // Ignores request and always passes 1 to setBTConnectMode.
                    case SET_CHANGE_HID_MODE:
                        // bluetooth connect mode
                        response.setnResult(ringManager.setBTConnectMode(1));
                        break;

                    // The pattern yields a 14-digit string: a four-digit year, then two digits
                    // each for month, day, 24-hour hour, minute and second, in the device's
                    // default time zone. Locale.US keeps the digits ASCII.
                    case SET_PROTOCOL_TIME:
                        // sync the ring clock with the current time
                        String dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
                        response.setnResult(ringManager.setSysDateTime(dateTime));
                        break;

                    // Each find-device step sends one fixed command and ignores request. Nothing
                    // here enforces their order, so the sequence is set by whoever issues the
                    // steps.
                    case START_FIND_DEVICE_STEP1:
                        // vibrate
                        response.setnResult(ringManager.setVibratorOn(60));
                        break;

                    case START_FIND_DEVICE_STEP2:
                        // LED on
                        response.setnResult(ringManager.setLEDOn(1, true));
                        break;

                    case END_FIND_DEVICE:
                        // LED off
                        response.setnResult(ringManager.setLEDOn(1, false));
                        break;

                    case SET_BEEP_VOLUME:
                        DebugUtil.Log(TAG, "SET_BEEP_VOLUME value : " + request.getnValue());
                        response.setnResult(ringManager.setBeepVolume(request.getnValue()));

                        break;

                    case GET_BEEP_VOLUME:
                        // beep volume
                        response.setnResult(ringManager.getBeepVolume());

                        break;

                    case START_FIND_DEVICE_STEP3:
                        response.setnResult(ringManager.setBeepOn(0, 1));
                        try {
                            // The io thread is held for 200 ms after the beep before the result is
                            // returned. An interrupt during the wait is logged, and the setBeepOn
                            // result is kept. START_FIND_DEVICE_STEP5 returns without waiting.
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    // Same 200 ms hold as step 3, with a different first argument to setBeepOn.
                    case START_FIND_DEVICE_STEP4:
                        response.setnResult(ringManager.setBeepOn(2, 1));
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case START_FIND_DEVICE_STEP5:
                        response.setnResult(ringManager.setBeepOn(4, 1));
                        break;

                    case GET_SERIAL_NUMBER:
                        String devSN = ringManager.getSysDeviceSerialNumber();

                        if (devSN == null || (devSN != null && devSN.isEmpty())){
                            response.setnResult(-1);
                        }

                        response.setStrResult(devSN);

                        break;

                    case GET_PART_NUMBER:
                        String partNumber = ringManager.getSysPartNumber();
                        if (partNumber == null || (partNumber != null && partNumber.isEmpty())) {
                            response.setnResult(-1);
                        }

                        response.setStrResult(partNumber);

                        break;

                    // The setFWUpdateMode(0) result is passed through, so a negative value is
                    // retried and then reported as failure.
                    case UPDATE_MCU_MODE:
                        // firmware update mode 0
                        response.setnResult(ringManager.setFWUpdateMode(0));
                        break;

                    case UPDATE_BT_MODE:
                        // The return of setFWUpdateMode(1) is only logged and the result is forced
                        // to 0. Unlike UPDATE_MCU_MODE, this one always succeeds and is never
                        // retried.
                        Log.e(TAG, "UPDATE_BT_MODE result : " + ringManager.setFWUpdateMode(1));
                        response.setnResult(0);
                        break;

                    case GET_SCAN_SYMBOLOGIES:
                        DebugUtil.Log(TAG, "GET_SCAN_SYMBOLOGIES getSymbologyID : " + request.getnValue());
                        SymbologyValue symbologyValue = ringManager.getScanSymbologySetting(request.getnValue());
                        // The requested symbology ID is copied into the response before the read.
                        // Both success and failure responses therefore name the symbology they
                        // concern.
                        response.setSymID(request.getnValue());
                        if(symbologyValue == null){
                            response.setnResult(-1);
                        }else{
                            response.setnResult(0);
                            // The SDK object is converted to a SymValueEntity here on the io
                            // thread, before the main-thread callback sees it.
                            response.setSymValueEntity(convertToSymValueEntity(symbologyValue));
                        }

                        break;

                    // With a null request nothing is sent and nResult keeps the 0 from the reset.
                    // The call then reports success on the first attempt with no symbology ID set.
                    case SET_SCAN_SYMBOLOGIES:
                        // no request: the config holds no settings for that symbology, nothing to send
                        if (request == null) break;
                        DebugUtil.Log(TAG, "SET_SCAN_SYMBOLOGIES getSymbologyID : " + request.getSymbologyID());
                        DebugUtil.Log(TAG, "SET_SCAN_SYMBOLOGIES sym getID : " + request.getSymbologyValue().getId());
                        // The setter's integer result is the status, and the ID is recorded in the
                        // response whatever that result is.
                        int result = ringManager.setScanSymbologySetting(request.getSymbologyID(),
                                                                         request.getSymbologyValue());

                        response.setSymID(request.getSymbologyID());
                        response.setnResult(result);
                        break;

                    case GET_SCAN_SUCCESS_BEEPS:
                        response.setbResult(ringManager.getScanSuccessBeepNoti());

                        break;

                    case SET_SCAN_SUCCESS_BEEPS:
                        DebugUtil.Log(TAG, "SET_SCAN_SUCCESS_BEEPS request : " + request.isbValue());
                        response.setnResult(ringManager.setScanSuccessBeepNoti(request.isbValue()));
                        break;

                    case GET_SCAN_FAIL_BEEPS:
                        response.setbResult(ringManager.getScanFailBeepNoti());
                        break;

                    case SET_SCAN_FAIL_BEEPS:
                        DebugUtil.Log(TAG, "SET_SCAN_FAIL_BEEPS request : " + request.isbValue());
                        response.setnResult(ringManager.setScanFailBeepNoti(request.isbValue()));
                        break;

                    case SET_BEEP_ENABLE_NOTI:
                        DebugUtil.Log(TAG, "SET_BEEP_ENABLE_NOTI request : " + request.isbValue());
                        response.setnResult(ringManager.setBeepEnableNoti(request.isbValue()));
                        break;

                    case GET_BEEP_ENABLE:
                        response.setbResult(ringManager.getBeepEnableNoti());

                        break;

                    case SET_POWER_ON_NOTI:
                        DebugUtil.Log(TAG, "SET_POWER_ON_NOTI request : " + request.isbValue());
                        response.setnResult(ringManager.setPowerOnBeepNoti(request.isbValue()));
                        break;

                    case GET_POWERON_BEEP:
                        response.setbResult(ringManager.getPowerOnBeepNoti());

                        break;

                    case SET_LED_ENABLE_NOTI:
                        DebugUtil.Log(TAG, "SET_LED_ENABLE_NOTI request : " + request.isbValue());
                        response.setnResult(ringManager.setLEDEnableNoti(request.isbValue()));
                        break;

                    case GET_LED_ENABLE:
                        response.setbResult(ringManager.getLEDEnableNoti());

                        break;

                    case SET_SCAN_SUCCESS_LED:
                        DebugUtil.Log(TAG, "SET_SCAN_SUCCESS_LED request : " + request.isbValue());
                        response.setnResult(ringManager.setScanSuccessLedNoti(request.isbValue()));
                        break;

                    case GET_SCAN_SUCCESS_LED:
                        response.setbResult(ringManager.getScanSuccessLedNoti());
                        break;

                    case SET_SCAN_FAIL_LED:
                        DebugUtil.Log(TAG, "SET_SCAN_FAIL_LED request : " + request.isbValue());
                        response.setnResult(ringManager.setScanFailLedNoti(request.isbValue()));
                        break;

                    case GET_SCAN_FAIL_LED:
                        response.setbResult(ringManager.getScanFailLedNoti());
                        break;

                    // Timeout setters and getters share the integer pattern: the getter's value is
                    // the status, so a stored timeout of 0 is still a success.
                    case SET_TRIGGER_TIMEOUT:
                        DebugUtil.Log(TAG, "SET_TRIGGER_TIMEOUT request : " + request.getnValue());
                        response.setnResult(ringManager.setScanTriggerTimeout(request.getnValue()));
                        break;

                    case GET_TRIGGER_TIMEOUT:
                        response.setnResult(ringManager.getScanTriggerTimeout());
                        break;

                    case SET_SLEEP_TIMEOUT:
                        DebugUtil.Log(TAG, "SET_SLEEP_TIMEOUT request : " + request.getnValue());
                        response.setnResult(ringManager.setSysSleepTimeout(request.getnValue()));
                        break;

                    case GET_SLEEP_TIMEOUT:
                        response.setnResult(ringManager.getSysSleepTimeout());
                        break;

                    // The revision is stored and the status forced to 0, so this read never fails
                    // or retries, whatever getConfigRevision returns.
                    case GET_CONFIG_REVISION:
                        response.setRevision(ringManager.getConfigRevision());
                        response.setnResult(0);
                        break;

                    // Passed through unchanged, so a negative return sends the reset a second time
                    // before the failure is reported.
                    case FACTORY_RESET:
                        response.setnResult(ringManager.setSysFactoryReset());
                        break;

                    case GET_TRANSMIT_BARCODEID:
                        response.setbResult(ringManager.getScanTransmitBarcodeID());
                        break;

                    case SET_TRANSMIT_BARCODEID:
                        DebugUtil.Log(TAG, "SET_TRANSMIT_BARCODEID request : " + request.isbValue());
                        response.setnResult(ringManager.setScanTransmitBarcodeID(request.isbValue()));
                        break;

                    case GET_SCAN_PREFIX:
                        response.setStrResult(ringManager.getScanPrefixLabel());
                        break;

                    case SET_SCAN_PREFIX:
                        DebugUtil.Log(TAG, "SET_SCAN_PREFIX request : " + request.getStrValue());
                        response.setnResult(ringManager.setScanPrefixLabel(request.getStrValue()));
                        break;

                    case GET_SCAN_SUFFIX:
                        response.setStrResult(ringManager.getScanSuffixLabel());
                        break;

                    case SET_SCAN_SUFFIX:
                        DebugUtil.Log(TAG, "SET_SCAN_SUFFIX request : " + request.getStrValue());
                        response.setnResult(ringManager.setScanSuffixLabel(request.getStrValue()));
                        break;

                    case GET_SCAN_TERMINATOR:
                        int terminator = ringManager.getScanTerminator();
                        response.setnResult(terminator);
                        // The terminator value is also the status, and only a non-negative one is
                        // cached in RingApplication. For example, 2 is cached and reported as
                        // success, while -1 leaves the cache alone and triggers a retry.
                        if (terminator >= 0) {
                            RingApplication.setTerminator(terminator);
                        }
                        break;

                    case SET_SCAN_TERMINATOR:
                        DebugUtil.Log(TAG, "SET_SCAN_TERMINATOR request : " + request.getnValue());
                        int terminatorResult = ringManager.setScanTerminator(request.getnValue());
                        // Only an exact 0 updates the cache with the requested value. A positive
                        // return still reaches onResponseSuccess but leaves the cached terminator
                        // unchanged.
                        if (terminatorResult == 0) {
                            RingApplication.setTerminator(request.getnValue());
                        }
                        response.setnResult(terminatorResult);
                        break;

                    case GET_SCAN_CENTER_WINDOW:
                        response.setbResult(ringManager.getScanCenterWindowMode());
                        break;

                    case SET_SCAN_CENTER_WINDOW:
                        DebugUtil.Log(TAG, "SET_SCAN_CENTER_WINDOW request : " + request.isbValue());
                        response.setnResult(ringManager.setScanCenterWindowMode(request.isbValue()));
                        break;

                    // Integer getters like this one put the setting itself in nResult, so the
                    // value must be non-negative to count as success.
                    case GET_SCAN_INVERSE_BARCODE:
                        response.setnResult(ringManager.getScanInverseBarcode());
                        break;

                    case SET_SCAN_INVERSE_BARCODE:
                        DebugUtil.Log(TAG, "SET_SCAN_INVERSE_BARCODE request : " + request.getnValue());
                        response.setnResult(ringManager.setScanInverseBarcode(request.getnValue()));
                        break;

                    case GET_BT_HID_INTER_DELAY:
                        response.setnResult(ringManager.getBTHIDInterCharDelay());
                        break;

                    case SET_BT_HID_INTER_DELAY:
                        DebugUtil.Log(TAG, "SET_BT_HID_INTER_DELAY request : " + request.getnValue());
                        response.setnResult(ringManager.setBTHIDInterCharDelay(request.getnValue()));
                        break;

                    case GET_DEEP_SLEEP_MODE:
                        response.setbResult(ringManager.getSysDeepSleepMode());

                        break;

                    case SET_DEEP_SLEEP_MODE:
                        DebugUtil.Log(TAG, "SET_DEEP_SLEEP_MODE request : " + request.isbValue());
                        response.setnResult(ringManager.setSysDeepSleepMode(request.isbValue()));
                        break;

                    case GET_BT_CONNECT_ALERT:
                        response.setbResult(ringManager.getBTConnectAlert());
                        break;

                    case SET_BT_CONNECT_ALERT:
                        DebugUtil.Log(TAG, "SET_BT_CONNECT_ALERT request : " + request.isbValue());
                        response.setnResult(ringManager.setBTConnectAlert(request.isbValue()));
                        break;

                    case GET_SCAN_CENTER_WINDOW_TOLERANCE:
                        response.setnResult(ringManager.getScanCenterWindowTolerance());
                        break;

                    case SET_SCAN_CENTER_WINDOW_TOLERANCE:
                        DebugUtil.Log(TAG, "SET_SCAN_CENTER_WINDOW_TOLERANCE request : " + request.getnValue());
                        response.setnResult(ringManager.setScanCenterWindowTolerance(request.getnValue()));
                        break;

                    case GET_TRIGGER_MODE:
                        response.setnResult(ringManager.getScanTriggerMode());
                        break;

                    case SET_TRIGGER_MODE:
                        DebugUtil.Log(TAG, "SET_TRIGGER_MODE request : " + request.getnValue());
                        response.setnResult(ringManager.setScanTriggerMode(request.getnValue()));
                        break;

                    case GET_POOR_1D:
                        response.setbResult(ringManager.getScanPoorQuality1D());
                        break;

                    case SET_POOR_1D:
                        DebugUtil.Log(TAG, "SET_POOR_1D request : " + request.isbValue());
                        response.setnResult(ringManager.setScanPoorQuality1D(request.isbValue()));
                        break;

                    case GET_POOR_PDF:
                        response.setbResult(ringManager.getScanPoorQualityPDF());
                        break;

                    case SET_POOR_PDF:
                        DebugUtil.Log(TAG, "SET_POOR_PDF request : " + request.isbValue());
                        response.setnResult(ringManager.setScanPoorQualityPDF(request.isbValue()));
                        break;

                    case GET_READING_TOLERANCE:
                        response.setnResult(ringManager.getScanDecodeSecurity());
                        break;

                    case SET_READING_TOLERANCE:
                        DebugUtil.Log(TAG, "SET_READING_TOLERANCE request : " + request.getnValue());
                        response.setnResult(ringManager.setScanDecodeSecurity(request.getnValue()));
                        break;

                    case GET_AIMER:
                        response.setbResult(ringManager.getScanAimer());
                        break;

                    case SET_AIMER:
                        DebugUtil.Log(TAG, "SET_AIMER request : " + request.isbValue());
                        response.setnResult(ringManager.setScanAimer(request.isbValue()));
                        break;

                    case GET_ILLUMINATION:
                        response.setbResult(ringManager.getScanIllumination());
                        break;

                    case SET_ILLUMINATION:
                        DebugUtil.Log(TAG, "SET_ILLUMINATION request : " + request.isbValue());
                        response.setnResult(ringManager.setScanIllumination(request.isbValue()));
                        break;

                    case GET_DELAY_DECODING:
                        response.setnResult(ringManager.getScanDelayDecoding());
                        break;

                    case SET_DELAY_DECODING:
                        DebugUtil.Log(TAG, "SET_DELAY_DECODING request : " + request.getnValue());
                        response.setnResult(ringManager.setScanDelayDecoding(request.getnValue()));
                        break;

                    case GET_LOCK_SPECIAL_BARCODE:
                        response.setbResult(ringManager.getSpecialBarcodeLock());
                        break;

                    case SET_LOCK_SPECIAL_BARCODE:
                        DebugUtil.Log(TAG, "SET_LOCK_SPECIAL_BARCODE request : " + request.isbValue());
                        response.setnResult(ringManager.setSpecialBarcodeLock(request.isbValue()));
                        break;

                    // The power class is read as an integer status in the same way; a negative
                    // class value is treated as failure and retried.
                    case GET_BT_CLASS:
                        response.setnResult(ringManager.getBTPowerClass());
                        break;

                    case SET_BT_CLASS:
                        DebugUtil.Log(TAG, "SET_BT_CLASS request : " + request.getnValue());
                        response.setnResult(ringManager.setBTPowerClass(request.getnValue()));
                        break;

                    default:
                        break;
                }

                DebugUtil.Log(TAG, "RingCall interface : " + ringInterface + ", result : " + response.getnResult());

                // Trace for a command that keeps failing: attempt one gives -1, retry becomes 1
                // and the loop re-checks its condition. Attempt two gives -1, retry becomes 2,
                // which equals RETRY_CNT, and the failed Response is returned. A success on either
                // attempt returns immediately.
                if (response.getnResult() >= 0) {
                    return response;
                } else {
                    Log.e(TAG, "interface = "+ringInterface + ", FAIL RETRY ==== " + (++retry));
                    if( retry >= RETRY_CNT )return response;
                }
            }
            // Reached only when the loop condition turns false, either on entry or between
            // attempts after a failure while retry is still below RETRY_CNT. The Response then
            // holds the last attempt's values, or its constructed values if no attempt ran.
            DebugUtil.Log(TAG, "interface = "+ringInterface + ", canceled = "+canceled);
            return response;
        };
    }

    /**
     * Each call creates a new subscription that executes the Callable again. The Disposable from
     * subscribe is not kept, so a running attempt can only be stopped through cancel(), between
     * attempts.
     */
    @Override
    public void run() {
        Single.fromCallable(call)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(response -> {
                  // Dispatch uses only the sign of nResult. A GET_BEEP_VOLUME read of 5 goes to
                  // onResponseSuccess, and -1 goes to onResponseFail.
                  if (response.getnResult() < 0) {
                      Log.e(TAG, "RingManager.RESULT_FAIL ===== interface = " + ringInterface);
                      ringCallback.onResponseFail(RingCall.this, response);
                  } else {
                      DebugUtil.Log(TAG, "RingManager.RESULT_SUCCESS ===== interface = " + ringInterface);
                      ringCallback.onResponseSuccess(RingCall.this, response);
                  }
              }, this::handleError);
    }

    /**
     * This receives anything thrown inside the callable, including exceptions from ringManager. It
     * only logs, so neither onResponseSuccess nor onResponseFail is called for that request. The
     * throws clause matches the RxJava Consumer signature that this::handleError is adapted to.
     */
    private void handleError(Throwable e) throws Exception {
        Log.e(TAG, e.toString());
    }

    /**
     * Takes effect at the next loop check only. A RingManager call already in progress completes,
     * and run() still delivers the resulting Response to the callback. Calling it before run()
     * means no command is sent.
     */
    public void cancel(){
        canceled = true;
    }

    /**
     * Copies SDK symbology settings into the app's entity field by field; it returns null only for
     * null input.
     */
    private SymValueEntity convertToSymValueEntity(SymbologyValue symbologyValue) {
        if (symbologyValue == null) {
            return null;
        }

        SymValueEntity symValueEntity = new SymValueEntity();
        // The boolean enable flag becomes 1 for true and 0 for false.
        symValueEntity.setEnable((!symbologyValue.getEnable()) ? 0 : 1);
        // The numeric ID is stored as its decimal string through String.valueOf.
        symValueEntity.setId(String.valueOf(symbologyValue.getId()));
        symValueEntity.setMin(symbologyValue.getMin());
        symValueEntity.setMax(symbologyValue.getMax());
        symValueEntity.setSend_start_stop_char(symbologyValue.getSend_start_stop_char());
        symValueEntity.setSend_check_char(symbologyValue.getSend_check_char());
        symValueEntity.setSend_system_char(symbologyValue.getSend_system_char());
        symValueEntity.setFull_ascii(symbologyValue.getFull_ascii());
        symValueEntity.setAppend(symbologyValue.getAppend());
        symValueEntity.setCode32(symbologyValue.getCode32());
        symValueEntity.setAddenda_required(symbologyValue.getAddenda_required());
        symValueEntity.setSend_addenda_separator(symbologyValue.getSend_addenda_separator());
        symValueEntity.setTwo_digit_addenda(symbologyValue.getTwo_digit_addenda());
        symValueEntity.setFive_digit_addenda(symbologyValue.getFive_digit_addenda());
        symValueEntity.setIsbn_translate(symbologyValue.getIsbn_translate());
        symValueEntity.setConvert_to_ean13(symbologyValue.getConvert_to_ean13());
        symValueEntity.setExpand(symbologyValue.getExpand());
        symValueEntity.setLeading_zero(symbologyValue.getLeading_zero());
        symValueEntity.setUpc_e1_enable(symbologyValue.getUpc_e1_enable());
        symValueEntity.setConcatenation(symbologyValue.getConcatenation());
        symValueEntity.setCheck_char_required(symbologyValue.getCheck_char_required());
        symValueEntity.setUpc_ean(symbologyValue.getUpc_ean());
        symValueEntity.setTelepen_output(symbologyValue.getTelepen_output());
        symValueEntity.setGs1_databar_output(symbologyValue.getGs1_databar_output());
        // The names differ here: the SDK's postal_code_2d value goes into the entity's
        // two_d_postal_code field.
        symValueEntity.setTwo_d_postal_code(symbologyValue.getPostal_code_2d());
        symValueEntity.setSend_planet_code_check_char(symbologyValue.getSend_planet_code_check_char());
        symValueEntity.setSend_postnet_check_char(symbologyValue.getSend_postnet_check_char());
        symValueEntity.setAustralian_post_interpretation(symbologyValue.getAustralian_post_interpretation());
        symValueEntity.setInter_char_gaps(symbologyValue.getInter_char_gaps());
        symValueEntity.setRedundancy(symbologyValue.getRedundancy());
        symValueEntity.setLow_contrast(symbologyValue.getLow_contrast());
        symValueEntity.setNo_quiet(symbologyValue.getNo_quiet());
        symValueEntity.setMessage_format(symbologyValue.getMessage_format());
        symValueEntity.setMacro_pdf417(symbologyValue.getMacro_pdf417());
        symValueEntity.setPoor_qual(symbologyValue.getPoor_qual());

        return symValueEntity;
    }

}
