package ex.dev.sdk.ring;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ex.dev.sdk.ring.ymodem.YModem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ring SDK's RingManager. It plays one ring scanner in memory, with no radio.
 *
 * Link: connect(device) reports 2 (connecting) then 3 (connected) to the callback given to
 * setBluetoothConnectCallback, and stop() reports 4 (disconnected). Reports are posted on the main
 * looper, and getState changes as each report runs. getConnectDevice keeps the last device after
 * the link drops. The ring takes its name and MAC from that device; setBTDeviceName renames it.
 *
 * Settings: each setter stores its value and returns 0, each getter returns what is stored,
 * starting from the defaults in defaults(). setSysFactoryReset restores them. Symbology values are
 * kept per symbology id. Setting the Bluetooth power class restarts the ring's radio: the link
 * drops (4) a second later and connect works again. A firmware image sent with getYModem() makes
 * the ring take the version in the file name (NAME_version_app) and restart, link dropping to 4.
 *
 * Messages to the Handler given to setHandler (message.what):
 *   1  a barcode: obj the bytes, arg1 their length
 *   5  low battery warning: arg1 1 low, 2 critical, 3 no battery
 *   6  low temperature warning: arg1 1 low, 2 shutdown
 *   8  batch transfer start: arg1 the number of records; the records follow setNotificationACK
 *   9  one batch record, every 200 ms: obj the bytes, arg1 their length
 *   10 one line of the ring's log (the commands it handled): obj the bytes, arg1 their length
 *   11 end of the log
 * A barcode is sent as prefix + data + suffix + terminator (0 none, 1 CR, 2 LF, 3 CR LF, 4 tab,
 * 5 space); with the defaults that is the data alone. While a batch job runs
 * (startStopStdBatchJob(true)) barcodes are stored instead, and stopping the job sends them.
 *
 * Battery: getSysBatteryStatus reports the ring's battery, starting at 80 %, not charging, 25 °C
 * (2981, tenths of a kelvin).
 *
 * For tests, what happens at the ring without the app asking (the app hears of it only while the
 * link is up; a scan during a batch job is stored either way):
 *   scan(data)         a person pulls the trigger over a barcode holding data
 *   warn(what, level)  the ring warns: what 5 (low battery, level 1 to 3) or 6 (low temperature,
 *                      level 1 or 2). The battery is then as the warning says: at 15 %, 5 % or
 *                      0 % for low, critical or no battery; at -5 °C or -20 °C for low or shutdown.
 * The instance lives as long as the class, so its state carries over from one test to the next
 * in the same JVM.
 */
public class RingManager {

    private static final int MSG_BARCODE = 1;
    private static final int MSG_BATCH_START = 8;
    private static final int MSG_BATCH_DATA = 9;
    private static final int MSG_LOG_DATA = 10;
    private static final int MSG_DATA_END = 11;

    private static final int RECORD_INTERVAL_MS = 200;
    private static final int RESTART_DELAY_MS = 1000;

    private static final String[] TERMINATORS = {"", "\r", "\n", "\r\n", "\t", " "};

    /**
     * One row per symbology: id, code id, enabled, min length, max length.
     */
    private static final int[][] SYMBOLOGIES = {
            {1, 'a', 1, 4, 60},      // Codabar
            {3, 'Q', 0, 4, 80},      // China Post
            {5, 'h', 0, 4, 80},      // Code 11
            {6, 'j', 1, 0, 80},      // Code 128
            {7, 'b', 1, 0, 48},      // Code 39
            {8, 'i', 1, 0, 80},      // Code 93
            {10, 'd', 1, 0, 0},      // EAN-13
            {11, 'D', 1, 0, 0},      // EAN-8
            {12, 'I', 1, 1, 80},     // GS1-128
            {13, 'y', 1, 0, 0},      // GS1 DataBar Omnidirectional
            {14, 'y', 1, 4, 74},     // GS1 DataBar Expanded
            {15, '{', 1, 0, 0},      // GS1 DataBar Limited
            {17, 'e', 1, 4, 80},     // Interleaved 2 of 5
            {18, 'j', 0, 0, 0},      // ISBT
            {19, 'K', 0, 4, 48},     // Korea Post
            {20, 'm', 0, 4, 80},     // Matrix 2 of 5
            {21, 'g', 0, 4, 48},     // MSI
            {24, 'f', 0, 4, 48},     // Straight 2 of 5 IATA
            {25, 'f', 0, 4, 48},     // Straight 2 of 5 Industrial
            {26, 't', 0, 1, 60},     // Telepen
            {27, '=', 0, 0, 0},      // Trioptic
            {28, 'c', 0, 0, 0},      // Coupon code
            {29, 'c', 1, 0, 0},      // UPC-A
            {30, 'E', 1, 0, 0},      // UPC-E
            {40, 'y', 0, 1, 2435},   // Composite
            {42, 'T', 0, 0, 0},      // TLC39
            {43, 'r', 1, 1, 2750},   // PDF417
            {44, 'R', 0, 1, 366},    // MicroPDF417
            {45, 'w', 1, 1, 3166},   // Data Matrix
            {46, 'x', 0, 1, 150},    // MaxiCode
            {47, 's', 1, 1, 7089},   // QR Code
            {49, 'z', 1, 1, 3832},   // Aztec
            {50, 'H', 0, 1, 7833},   // Han Xin
            {52, 'V', 0, 1, 600},    // Codablock A
            {53, 'q', 0, 1, 2048},   // Codablock F
            {54, 'P', 0, 0, 0},      // 2D Postal
            {55, '.', 0, 1, 2400},   // DotCode
            {56, '|', 0, 0, 0},      // Digimarc
    };

    private static RingManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mSettings = new HashMap<>();
    private final Map<Integer, SymbologyValue> mSymbologies = new HashMap<>();
    private final List<String> mLog = new ArrayList<>();
    private final List<byte[]> mStored = new ArrayList<>();
    private List<byte[]> mSending = new ArrayList<>();

    private volatile int mState = 0;
    private BluetoothDevice mDevice;
    private Handler mHandler;
    private OnBluetoothCallback mCallback;
    private boolean mBatchJob;
    private String mMcuVersion = "1.0.0 (100)";
    private int mBatteryLevel = 80;
    private int mBatteryStatus = BatteryInfo.STATUS_NO_CHARGING;
    private int mBatteryTemperature = 2981;

    private RingManager() {
        defaults();
    }

    public static synchronized RingManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RingManager();
        }
        return sInstance;
    }

    /* ============================================================== *
     * Link
     * ============================================================== */
    public void connect(BluetoothDevice device) {
        synchronized (this) {
            mDevice = device;
            mLog.add("connect " + (device == null ? null : device.getAddress()));
        }
        report(2, 0);
        report(3, 0);
    }

    public void stop() {
        log("stop");
        report(4, 0);
    }

    public int getState() {
        return mState;
    }

    public synchronized BluetoothDevice getConnectDevice() {
        return mDevice;
    }

    public boolean isReadyToReceive() {
        return mState == 3;
    }

    public synchronized void setHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized void setBluetoothConnectCallback(OnBluetoothCallback callback) {
        mCallback = callback;
    }

    /**
     * The host side listens for the ring; with no radio there is nothing to listen on.
     */
    public void acceptStart() {
    }

    public void acceptStop() {
    }

    /**
     * The host side stops reading ring data during a YModem transfer; here data is never read
     * from a radio, so nothing changes.
     */
    public void setDataReadMode(boolean read) {
    }

    /* ============================================================== *
     * Scans, batch and log
     * ============================================================== */
    /**
     * Returns -3 when the ring is not connected. Otherwise the scanner turns on; what it reads
     * arrives when a test calls scan().
     */
    public int setScanTriggerOn() {
        if (mState != 3) return -3;
        return act("setScanTriggerOn");
    }

    /**
     * Starts or stops the standard batch job. Stopping with nothing stored returns -1; otherwise
     * message 8 goes out with the record count and the records follow setNotificationACK.
     */
    public int startStopStdBatchJob(boolean start) {
        int count;
        synchronized (this) {
            mLog.add("startStopStdBatchJob " + start);
            mBatchJob = start;
            if (start) return 0;
            if (mStored.isEmpty()) return -1;
            mSending = new ArrayList<>(mStored);
            mStored.clear();
            count = mSending.size();
        }
        send(MSG_BATCH_START, count, null, 0);
        return 0;
    }

    public void setNotificationACK() {
        List<byte[]> records;
        synchronized (this) {
            mLog.add("setNotificationACK");
            records = mSending;
            mSending = new ArrayList<>();
        }
        for (int i = 0; i < records.size(); i++) {
            byte[] record = records.get(i);
            send(MSG_BATCH_DATA, record.length, record, (long) (i + 1) * RECORD_INTERVAL_MS);
        }
    }

    public synchronized int getSysNumberOfStoredBarcodes() {
        mLog.add("getSysNumberOfStoredBarcodes");
        return mStored.size();
    }

    /**
     * Sends the log as messages 10, one line each, then 11, and returns its size in bytes.
     */
    public int requestLogData() {
        List<String> lines;
        synchronized (this) {
            mLog.add("requestLogData");
            lines = new ArrayList<>(mLog);
        }
        int total = 0;
        for (String line : lines) {
            byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
            total += bytes.length;
            send(MSG_LOG_DATA, bytes.length, bytes, 0);
        }
        send(MSG_DATA_END, 0, null, 0);
        return total;
    }

    /* ============================================================== *
     * Device information
     * ============================================================== */
    public synchronized BatteryInfo getSysBatteryStatus() {
        log("getSysBatteryStatus");
        return new BatteryInfo(mBatteryLevel, 100, mBatteryStatus, BatteryInfo.TYPE_STANDARD, 3900, mBatteryTemperature);
    }

    public synchronized String getBTDeviceName() {
        String name = (String) get("BTDeviceName");
        if (name != null) return name;
        return mDevice == null ? null : mDevice.getName();
    }

    public int setBTDeviceName(String name) {
        return set("BTDeviceName", name);
    }

    public synchronized String getBTMACAddress() {
        mLog.add("getBTMACAddress");
        return mDevice == null ? null : mDevice.getAddress();
    }

    /**
     * The host's address without colons, as the ring holds it.
     */
    public String getConnectedHostBTMACAddress() {
        log("getConnectedHostBTMACAddress");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        String address = adapter == null ? null : adapter.getAddress();
        return address == null ? null : address.replace(":", "");
    }

    public String getSysDeviceSerialNumber() {
        log("getSysDeviceSerialNumber");
        return "SN0000000001";
    }

    public String getSysPartNumber() {
        log("getSysPartNumber");
        return "PN0000-01";
    }

    /**
     * Decoder serial number, then scanner serial number.
     */
    public String[] getSysScannerSerialNumber() {
        log("getSysScannerSerialNumber");
        return new String[] {"DS0000000001", "SS0000000001"};
    }

    /**
     * "version (build)".
     */
    public synchronized String getSysDeviceFWVersion() {
        mLog.add("getSysDeviceFWVersion");
        return mMcuVersion;
    }

    public String getBTFWVersion() {
        log("getBTFWVersion");
        return "1.0_100";
    }

    public String getSysScannerFWVersion() {
        log("getSysScannerFWVersion");
        return "1.0.0";
    }

    public int getConfigRevision() {
        return (int) get("ConfigRevision");
    }

    public int setConfigRevision(int revision) {
        return set("ConfigRevision", revision);
    }

    public int setSysFactoryReset() {
        log("setSysFactoryReset");
        defaults();
        return 0;
    }

    public int setSysDateTime(String dateTime) {
        return set("SysDateTime", dateTime);
    }

    /**
     * 0 MCU update (YModem), 1 Bluetooth update.
     */
    public int setFWUpdateMode(int mode) {
        return set("FWUpdateMode", mode);
    }

    public YModem getYModem() {
        return new YModem(this::receiveImage);
    }

    /* ============================================================== *
     * Find my device
     * ============================================================== */
    public int setVibratorOn(int time) {
        return act("setVibratorOn " + time);
    }

    public int setLEDOn(int led, boolean on) {
        return act("setLEDOn " + led + " " + on);
    }

    public int setBeepOn(int tone, int count) {
        return act("setBeepOn " + tone + " " + count);
    }

    /* ============================================================== *
     * Notification settings
     * ============================================================== */
    public int getBeepVolume() {
        return (int) get("BeepVolume");
    }

    public int setBeepVolume(int volume) {
        return set("BeepVolume", volume);
    }

    public boolean getBeepEnableNoti() {
        return (boolean) get("BeepEnableNoti");
    }

    public int setBeepEnableNoti(boolean enable) {
        return set("BeepEnableNoti", enable);
    }

    public boolean getPowerOnBeepNoti() {
        return (boolean) get("PowerOnBeepNoti");
    }

    public int setPowerOnBeepNoti(boolean enable) {
        return set("PowerOnBeepNoti", enable);
    }

    public boolean getLEDEnableNoti() {
        return (boolean) get("LEDEnableNoti");
    }

    public int setLEDEnableNoti(boolean enable) {
        return set("LEDEnableNoti", enable);
    }

    public boolean getScanSuccessBeepNoti() {
        return (boolean) get("ScanSuccessBeepNoti");
    }

    public int setScanSuccessBeepNoti(boolean enable) {
        return set("ScanSuccessBeepNoti", enable);
    }

    public boolean getScanFailBeepNoti() {
        return (boolean) get("ScanFailBeepNoti");
    }

    public int setScanFailBeepNoti(boolean enable) {
        return set("ScanFailBeepNoti", enable);
    }

    public boolean getScanSuccessLedNoti() {
        return (boolean) get("ScanSuccessLedNoti");
    }

    public int setScanSuccessLedNoti(boolean enable) {
        return set("ScanSuccessLedNoti", enable);
    }

    public boolean getScanFailLedNoti() {
        return (boolean) get("ScanFailLedNoti");
    }

    public int setScanFailLedNoti(boolean enable) {
        return set("ScanFailLedNoti", enable);
    }

    /* ============================================================== *
     * System settings
     * ============================================================== */
    public int getScanTriggerTimeout() {
        return (int) get("ScanTriggerTimeout");
    }

    public int setScanTriggerTimeout(int seconds) {
        return set("ScanTriggerTimeout", seconds);
    }

    public int getSysSleepTimeout() {
        return (int) get("SysSleepTimeout");
    }

    public int setSysSleepTimeout(int timeout) {
        return set("SysSleepTimeout", timeout);
    }

    public boolean getScanTransmitBarcodeID() {
        return (boolean) get("ScanTransmitBarcodeID");
    }

    public int setScanTransmitBarcodeID(boolean enable) {
        return set("ScanTransmitBarcodeID", enable);
    }

    public String getScanPrefixLabel() {
        return (String) get("ScanPrefixLabel");
    }

    public int setScanPrefixLabel(String prefix) {
        return set("ScanPrefixLabel", prefix);
    }

    public String getScanSuffixLabel() {
        return (String) get("ScanSuffixLabel");
    }

    public int setScanSuffixLabel(String suffix) {
        return set("ScanSuffixLabel", suffix);
    }

    public int getScanTerminator() {
        return (int) get("ScanTerminator");
    }

    public int setScanTerminator(int terminator) {
        return set("ScanTerminator", terminator);
    }

    public boolean getScanCenterWindowMode() {
        return (boolean) get("ScanCenterWindowMode");
    }

    public int setScanCenterWindowMode(boolean enable) {
        return set("ScanCenterWindowMode", enable);
    }

    public int getScanCenterWindowTolerance() {
        return (int) get("ScanCenterWindowTolerance");
    }

    public int setScanCenterWindowTolerance(int tolerance) {
        return set("ScanCenterWindowTolerance", tolerance);
    }

    public int getScanInverseBarcode() {
        return (int) get("ScanInverseBarcode");
    }

    public int setScanInverseBarcode(int mode) {
        return set("ScanInverseBarcode", mode);
    }

    public int getBTHIDInterCharDelay() {
        return (int) get("BTHIDInterCharDelay");
    }

    public int setBTHIDInterCharDelay(int delay) {
        return set("BTHIDInterCharDelay", delay);
    }

    public int getBatchMode() {
        return (int) get("BatchMode");
    }

    public int setBatchMode(int mode) {
        return set("BatchMode", mode);
    }

    public boolean getSysDeepSleepMode() {
        return (boolean) get("SysDeepSleepMode");
    }

    public int setSysDeepSleepMode(boolean enable) {
        return set("SysDeepSleepMode", enable);
    }

    public int getScanTriggerMode() {
        return (int) get("ScanTriggerMode");
    }

    public int setScanTriggerMode(int mode) {
        return set("ScanTriggerMode", mode);
    }

    public boolean getScanPoorQuality1D() {
        return (boolean) get("ScanPoorQuality1D");
    }

    public int setScanPoorQuality1D(boolean enable) {
        return set("ScanPoorQuality1D", enable);
    }

    public boolean getScanPoorQualityPDF() {
        return (boolean) get("ScanPoorQualityPDF");
    }

    public int setScanPoorQualityPDF(boolean enable) {
        return set("ScanPoorQualityPDF", enable);
    }

    public int getScanDecodeSecurity() {
        return (int) get("ScanDecodeSecurity");
    }

    public int setScanDecodeSecurity(int level) {
        return set("ScanDecodeSecurity", level);
    }

    public boolean getScanAimer() {
        return (boolean) get("ScanAimer");
    }

    public int setScanAimer(boolean enable) {
        return set("ScanAimer", enable);
    }

    public boolean getScanIllumination() {
        return (boolean) get("ScanIllumination");
    }

    public int setScanIllumination(boolean enable) {
        return set("ScanIllumination", enable);
    }

    public int getScanDelayDecoding() {
        return (int) get("ScanDelayDecoding");
    }

    public int setScanDelayDecoding(int delay) {
        return set("ScanDelayDecoding", delay);
    }

    public boolean getSpecialBarcodeLock() {
        return (boolean) get("SpecialBarcodeLock");
    }

    public int setSpecialBarcodeLock(boolean lock) {
        return set("SpecialBarcodeLock", lock);
    }

    /* ============================================================== *
     * Bluetooth settings
     * ============================================================== */
    public boolean getBTConnectAlert() {
        return (boolean) get("BTConnectAlert");
    }

    public int setBTConnectAlert(boolean enable) {
        return set("BTConnectAlert", enable);
    }

    public int getBTPowerClass() {
        return (int) get("BTPowerClass");
    }

    /**
     * The ring restarts its radio to use the new class, so the link drops a second later.
     */
    public int setBTPowerClass(int powerClass) {
        set("BTPowerClass", powerClass);
        report(4, RESTART_DELAY_MS);
        return 0;
    }

    /**
     * 0 SPP, 1 HID.
     */
    public int setBTConnectMode(int mode) {
        return set("BTConnectMode", mode);
    }

    /* ============================================================== *
     * Symbologies
     * ============================================================== */
    /**
     * Returns a copy of the stored value, or null for an id the ring does not know.
     */
    public synchronized SymbologyValue getScanSymbologySetting(int symbologyId) {
        mLog.add("getScanSymbologySetting " + symbologyId);
        SymbologyValue value = mSymbologies.get(symbologyId);
        return value == null ? null : value.copy();
    }

    /**
     * Stores a copy of the value. An id the ring does not know, or no value, returns -1.
     */
    public synchronized int setScanSymbologySetting(int symbologyId, SymbologyValue value) {
        mLog.add("setScanSymbologySetting " + symbologyId);
        if (value == null || !mSymbologies.containsKey(symbologyId)) return -1;
        mSymbologies.put(symbologyId, value.copy());
        return 0;
    }

    /* ============================================================== *
     * Test surface: what happens at the ring unprompted
     * ============================================================== */
    /**
     * The trigger is pulled over a barcode holding data. During a batch job the barcode is stored;
     * otherwise it goes out as message 1 if the link is up.
     */
    public void scan(byte[] data) {
        byte[] barcode;
        synchronized (this) {
            String prefix = (String) mSettings.get("ScanPrefixLabel");
            String suffix = (String) mSettings.get("ScanSuffixLabel");
            int terminator = (int) mSettings.get("ScanTerminator");
            byte[] head = (prefix == null ? "" : prefix).getBytes(StandardCharsets.UTF_8);
            byte[] tail = ((suffix == null ? "" : suffix)
                    + (terminator >= 0 && terminator < TERMINATORS.length ? TERMINATORS[terminator] : ""))
                    .getBytes(StandardCharsets.UTF_8);
            barcode = new byte[head.length + data.length + tail.length];
            System.arraycopy(head, 0, barcode, 0, head.length);
            System.arraycopy(data, 0, barcode, head.length, data.length);
            System.arraycopy(tail, 0, barcode, head.length + data.length, tail.length);
            if (mBatchJob) {
                mStored.add(barcode);
                return;
            }
        }
        if (mState == 3) send(MSG_BARCODE, barcode.length, barcode, 0);
    }

    /**
     * The ring's battery runs low or cold, and it sends a warning: what 5 (low battery) or 6 (low
     * temperature) with level as arg1.
     */
    public void warn(int what, int level) {
        synchronized (this) {
            if (what == 5) mBatteryLevel = level == 1 ? 15 : level == 2 ? 5 : 0;
            if (what == 6) mBatteryTemperature = level == 1 ? 2681 : 2531;
        }
        if (mState == 3) send(what, level, null, 0);
    }

    /* ============================================================== *
     * Inside the ring
     * ============================================================== */
    private synchronized void defaults() {
        mSettings.clear();
        mSettings.put("BeepVolume", 3);
        mSettings.put("BeepEnableNoti", true);
        mSettings.put("PowerOnBeepNoti", true);
        mSettings.put("LEDEnableNoti", true);
        mSettings.put("ScanSuccessBeepNoti", true);
        mSettings.put("ScanFailBeepNoti", true);
        mSettings.put("ScanSuccessLedNoti", true);
        mSettings.put("ScanFailLedNoti", true);
        mSettings.put("ScanTriggerTimeout", 3);
        mSettings.put("SysSleepTimeout", 300);
        mSettings.put("ScanTransmitBarcodeID", false);
        mSettings.put("ScanPrefixLabel", "");
        mSettings.put("ScanSuffixLabel", "");
        mSettings.put("ScanTerminator", 0);
        mSettings.put("ScanCenterWindowMode", false);
        mSettings.put("ScanCenterWindowTolerance", 10);
        mSettings.put("ScanInverseBarcode", 0);
        mSettings.put("BTHIDInterCharDelay", 0);
        mSettings.put("BatchMode", 0);
        mSettings.put("SysDeepSleepMode", false);
        mSettings.put("ScanTriggerMode", 0);
        mSettings.put("ScanPoorQuality1D", false);
        mSettings.put("ScanPoorQualityPDF", false);
        mSettings.put("ScanDecodeSecurity", 2);
        mSettings.put("ScanAimer", true);
        mSettings.put("ScanIllumination", true);
        mSettings.put("ScanDelayDecoding", 0);
        mSettings.put("SpecialBarcodeLock", false);
        mSettings.put("BTConnectAlert", true);
        mSettings.put("BTPowerClass", 2);
        mSettings.put("BTConnectMode", 0);
        // null: the name of the connected device
        mSettings.put("BTDeviceName", null);
        mSettings.put("ConfigRevision", 0);

        mSymbologies.clear();
        for (int[] row : SYMBOLOGIES) {
            SymbologyValue value = new SymbologyValue();
            value.setId((char) row[1]);
            value.setEnable(row[2] == 1);
            value.setMin(row[3]);
            value.setMax(row[4]);
            // the 2D postal code is counted from 1
            value.setPostal_code_2d(1);
            mSymbologies.put(row[0], value);
        }
    }

    private synchronized int set(String key, Object value) {
        mLog.add("set " + key + " " + value);
        mSettings.put(key, value);
        return 0;
    }

    private synchronized Object get(String key) {
        mLog.add("get " + key);
        return mSettings.get(key);
    }

    private int act(String command) {
        log(command);
        return 0;
    }

    private synchronized void log(String command) {
        mLog.add(command);
    }

    /**
     * A YModem image arrived: the ring takes the version from a name like NAME_version_app and
     * restarts.
     */
    private void receiveImage(File image) {
        String[] parts = image.getName().split("_");
        synchronized (this) {
            mLog.add("ymodem " + image.getName() + " " + image.length());
            if (parts.length >= 3) {
                mMcuVersion = parts[1] + mMcuVersion.substring(mMcuVersion.indexOf(' '));
            }
        }
        report(4, 0);
    }

    /**
     * Posts a link report on the main looper; getState takes the new state as the report runs.
     */
    private void report(final int state, long delay) {
        mMainHandler.postDelayed(() -> {
            BluetoothDevice device;
            OnBluetoothCallback callback;
            synchronized (RingManager.this) {
                mState = state;
                device = mDevice;
                callback = mCallback;
            }
            if (callback != null) callback.getBluetoothStatus(state, device);
        }, delay);
    }

    private void send(int what, int arg1, byte[] obj, long delay) {
        Handler handler;
        synchronized (this) {
            handler = mHandler;
        }
        if (handler != null) handler.sendMessageDelayed(handler.obtainMessage(what, arg1, 0, obj), delay);
    }
}
