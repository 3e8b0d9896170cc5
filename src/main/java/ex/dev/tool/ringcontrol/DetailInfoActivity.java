/*
 * Shows a connected ring scanner's identity, firmware and battery details, and saves the device's
 * log to a file on external storage. On creation it binds RingService and, when getBluetoothState
 * returns 3, enqueues eight info requests on the dispatcher; each success fills one row and is
 * counted toward hiding the progress dialog, while a failure hides it at once. The save-log button
 * takes a wake lock and starts a worker thread that creates a timestamped file and asks the ring
 * manager for the log size. Chunks then arrive through the service callback and are appended, with
 * a five-second watchdog reporting a loss if they stop. At the end the file goes to the media
 * scanner, whose completion clears the file and releases the wake lock.
 */
package ex.dev.tool.ringcontrol;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import ex.dev.sdk.ring.BatteryInfo;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.CallState;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Response;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingCall;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;
import ex.dev.tool.ringcontrol.control.DetailTextView;
import ex.dev.tool.ringcontrol.service.RingService;
import ex.dev.tool.ringcontrol.util.DebugUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as its own dispatcher callback for info requests and as the dialog listener that returns
 * the result to the caller and closes.
 */
public class DetailInfoActivity extends BaseBluetoothActivity implements RingInterface, RingCall.RingCallback, DialogInterface.OnClickListener
{
    private static final String TAG = "DetailInfoActivity";

    private final int REQUEST_ACCESS_MANAGE = 0x02;

    private DetailTextView mTextSN;
    private DetailTextView mTextPN;
    private DetailTextView mTextBTMAC;
    private DetailTextView mTextDecoderSN;
    private DetailTextView mTextScannerSN;
    private DetailTextView mTextMCU;
    private DetailTextView mTextBT;
    private DetailTextView mTextScanner;
    private DetailTextView mTextBatteryHealth;
    private DetailTextView mTextBatteryVoltage;
    private DetailTextView mTextBatteryTemperature;
    private DetailTextView mTextBatteryState;
    /**
     * Held from the save click until the media scan of the finished file completes, or until
     * onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Replaced on every refresh; it counts requests sent and successes received so the progress
     * dialog can be hidden once they match.
     */
    private CallState mCallState;
    private final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HHmmss",
            Locale.getDefault());
    /**
     * Target of the current log save; set by readyLogFile and cleared when the media scan
     * completes, after which logToFile writes nothing.
     */
    private File mFile;
    private boolean mIsRingServiceBound = false;
    /**
     * Running sum of the chunk sizes reported by the service, shown against mTotalLogSize in the
     * progress message.
     */
    private int mOffsetLogSize;
    private int mTotalLogSize;
    private RingService mRingService;
    /**
     * Created while the activity is constructed, so the logLoss watchdog runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Longest gap, in milliseconds, allowed between log chunks before the transfer is reported as
     * lost.
     */
    private long lossDelay = 5000;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Receives the log stream from RingService; only the log, end and Bluetooth status
        // callbacks act, and the others are left empty.
        private RingService.IRingServiceCallback mServiceLogCallback = new RingService.IRingServiceCallback() {
            @Override
            public void cbLogData(String data, int size) {
                // Each chunk cancels the pending watchdog and re-arms it after writing, so the
                // loss fires only after 5000 ms with no chunk.
                mHandler.removeCallbacks(logLoss);

                logToFile(data, size);

                mHandler.postDelayed(logLoss, lossDelay);

            }

            @Override
            public void cbLogDataEnd() {
                mHandler.removeCallbacks(logLoss);
                setMessage("Completed Saving log");

                // The watchdog is cancelled first so a late timeout cannot show the loss dialog
                // after a complete save.
                setVisibleButton();

                scanFile(mFile);
            }

            @Override
            public void cbBluetoothStatus(int status, BluetoothDevice device) {
                // Any status above 3 hides the progress dialog; a status of 3 or below leaves it
                // showing.
                if (status > 3) {
                    hideProgress();
                }
            }

            @Override
            public void cbLowStatus(int bluetoothState, int ringState) {
            }

            @Override
            public void cbScanDelay() {
            }

            @Override
            public void cbBarcodeData(byte[] barcode, int length) {
            }

            @Override
            public void cbBatchData(byte[] bathcodes, int barcodesLen, int barcodesCnt) {
            }

            @Override
            public void cbBluetoothFail() {
            }

            @Override
            public void cbBluetoothReceiver(Intent data) {
            }
        };

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the binder to be a RingServiceBinder, which holds only when the
            // service runs in this process.
            mRingService = ((RingService.RingServiceBinder) service).getService();
            mRingService.registerServiceCallback(mServiceLogCallback);
            mIsRingServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRingService.unregisterServiceCallback(mServiceLogCallback);
            mRingService = null; // clear service
            mIsRingServiceBound = false;
        }
    };

    /**
     * Watchdog armed by WorkingLogThread and re-armed per chunk; when it fires it closes the
     * progress dialog and reports the transmission error.
     */
    Runnable logLoss = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Log data callback delay exceed");
            hideProgress();
            showLogDataLoss();
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Log saving starts only in Bluetooth state 3, the same state getDeviceInfo requires.
            // The wake lock has no timeout. It is released when the media scan finishes, when the
            // next save replaces it, or in onDestroy.
            if (getBluetoothState() == 3) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Releasing the previous lock before making a new one keeps at most one lock held
                // across repeated saves.
                if (mWakeLock != null) {
                    mWakeLock.release();
                }
                // The flags turn the screen on at acquire, keep it bright while held and leave it
                // on briefly after release.
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, getClass().getName());
                mWakeLock.acquire();
                // The file work and the size request run off the UI thread; the thread's
                // constructor already showed the progress dialog and reset the counters.
                new WorkingLogThread().start();
            } else {
                // Dismissing the failure dialog returns the current state to the caller and closes
                // the screen.
                showBluetoothFailed(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_info);

        initView();

        // Binding completes asynchronously, and the info requests below go through mDispatcher, so
        // they do not wait for the service.
        startRingService();

        getDeviceInfo();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        MenuItem settings = menu.findItem(R.id.action_settings);
        // The settings entry from the shared toolbar menu is hidden on this screen.
        settings.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_special_barcode) {
            showSpecialBarcodePasswordDialog();
        } else if (item.getItemId() == R.id.menu_status_indication) {
            showStatusIndication();
        } else if (item.getItemId() == R.id.menu_about) {
            showInfo();
        } else if (item.getItemId() == R.id.action_detail_refresh) {
            // Refresh clears every row and sends the full set of requests again.
            getDeviceInfo();
        }

        return true;
    }


    /**
     * RingService 에 바인딩한다.
     */
    private void startRingService() {
        Intent logIntent = new Intent(this, RingService.class);
        bindService(logIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 무선 화면 바인딩
     */
    private void initView() {
        mTextSN = findViewById(R.id.detail_sn);
        mTextPN = findViewById(R.id.detail_pn);
        mTextBTMAC = findViewById(R.id.detail_bt_mac);
        mTextDecoderSN = findViewById(R.id.detail_decoder_sn);
        mTextScannerSN = findViewById(R.id.detail_scanner_sn);
        mTextMCU = findViewById(R.id.detail_mcu_firmware);
        mTextBT = findViewById(R.id.detail_bt_firmware);
        mTextScanner = findViewById(R.id.detail_scanner_firmware);
        mTextBatteryHealth = findViewById(R.id.detail_battery_health);
        mTextBatteryVoltage = findViewById(R.id.detail_battery_voltage);
        mTextBatteryTemperature = findViewById(R.id.detail_battery_temperature);
        mTextBatteryState = findViewById(R.id.detail_battery_state);


        View btn = findViewById(R.id.btn_save_log);
        btn.setOnClickListener(mOnClickListener);
    }

    /**
     * 무선의 해당 정보를 가져와서 View의 해당 부분에 표시한다.
     */
    private void getDeviceInfo() {
        if (getBluetoothState() == 3) {
            // Rows are blanked first so values from an earlier read do not remain when a request
            // fails.
            refreshDetailInfo();
            mCallState = new CallState();

            // The dialog stays until the success count matches the request count or any request
            // fails.
            showProgress("Processing...", false);

            // SN, PN, MCU/BT/Scanner 펌웨어, 배터리, BT MAC, Decoder/Scanner SN 요청
            sendRingCall(GET_SERIAL_NUMBER);
            sendRingCall(GET_PART_NUMBER);
            sendRingCall(GET_DEVICE_FW_VERSION);
            sendRingCall(GET_BT_FW_VERSION);
            sendRingCall(GET_SCANNER_FW_VERSION);
            sendRingCall(GET_BATTERY_INFO);
            sendRingCall(GET_BT_MAC_ADDRESS);
            sendRingCall(GET_SCANNER_SN);


        } else {
            // Passing this as the listener makes the dialog's button call onClick, which returns
            // the state and closes.
            showBluetoothFailed(this);
        }
    }

    /**
     * Synchronized so the request count and the enqueue happen together; the count is raised
     * before the call is queued, so it is already ahead of any response.
     */
    private synchronized void sendRingCall(int key) {
        mCallState.setRequestPlus();

        RingCall ringCall = new RingCall(this, key, null, this);
        mDispatcher.enqueue(ringCall);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }

        unbindService(mServiceConnection);
    }

    private void setResult() {
        Intent data = new Intent();
        // The caller reads the current Bluetooth state from the "device_state" extra.
        data.putExtra("device_state", getBluetoothState());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onResponseSuccess(RingCall ringCall, Response data) {
        // Each response is routed by the interface key it answers; unmatched keys still count as a
        // response below.
        switch (data.getRingInterface()) {
            case GET_SERIAL_NUMBER:
                mTextSN.setInfoText(data.getStrResult());
                break;
            case GET_PART_NUMBER:
                mTextPN.setInfoText(data.getStrResult());
                break;
            case GET_DEVICE_FW_VERSION:
                mTextMCU.setInfoText(data.getStrResult());
                break;
            case GET_BT_FW_VERSION:
                mTextBT.setInfoText(data.getStrResult());
                break;
            case GET_SCANNER_FW_VERSION:
                mTextScanner.setInfoText(data.getStrResult());
                break;
            case GET_BATTERY_INFO:
                BatteryInfo batInfo = data.getBatteryInfo();
                // With no battery info, the four battery rows stay blank from the refresh.
                if (batInfo != null) {
                    mTextBatteryHealth.setInfoText(batInfo.getHealth() + " %");
                    mTextBatteryVoltage.setInfoText(batInfo.getVoltage() + " mV");
                    // Integer arithmetic truncates, so a reading of 2986 gives (2986 - 2731) / 10
                    // = 25 °C.
                    mTextBatteryTemperature.setInfoText((batInfo.getTemperature() - 2731) / 10 + " °C");
                    mTextBatteryState.setInfoText(getStatusMessage(batInfo.getStatus()));
                }
                break;
            case GET_BT_MAC_ADDRESS:
                mTextBTMAC.setInfoText(data.getStrResult());
                break;
            case GET_SCANNER_SN:
                // The result list must hold at least two entries: the first fills the decoder
                // serial row and the second the scanner serial row.
                mTextDecoderSN.setInfoText(data.getStrResults().get(0));
                mTextScannerSN.setInfoText(data.getStrResults().get(1));
                break;
            default:
                break;
        }

        // With eight requests sent, the dialog closes on the eighth success as long as none has
        // failed.
        mCallState.setResponsePlus();
        if (mCallState.isEqualCallState()) {
            hideProgress();
        }
        // Each call is handed back to the dispatcher only after its rows are updated, in both the
        // success and failure paths.
        mDispatcher.finished(ringCall);
    }

    @Override
    public void onResponseFail(RingCall ringCall, Response data) {
        // One failure closes the progress dialog, but later successes still fill their rows.
        hideProgress();
        mDispatcher.finished(ringCall);
    }


    /**
     * 무선 기기 정보 초기화
     */
    private void refreshDetailInfo() {
        mTextSN.setInfoText("");
        mTextPN.setInfoText("");
        mTextBTMAC.setInfoText("");
        mTextDecoderSN.setInfoText("");
        mTextScannerSN.setInfoText("");
        mTextMCU.setInfoText("");
        mTextBT.setInfoText("");
        mTextScanner.setInfoText("");
        mTextBatteryHealth.setInfoText("");
        mTextBatteryVoltage.setInfoText("");
        mTextBatteryTemperature.setInfoText("");
        mTextBatteryState.setInfoText("");
    }

    /**
     * Maps the three known BatteryInfo status codes to labels and shows any other value as
     * "Unknown : " followed by the number.
     */
    private String getStatusMessage(int status) {
        String msg;

        switch (status) {
            case BatteryInfo.STATUS_CHARGED:
                msg = "CHARGED";
                break;
            case BatteryInfo.STATUS_CHARGING:
                msg = "CHARGING";
                break;
            case BatteryInfo.STATUS_NO_CHARGING:
                msg = "NO CHARGING";
                break;
            default:
                msg = "Unknown : " + status;
        }

        return msg;
    }

    private void showLogDataLoss() {
        // No dialog is shown once the activity is finishing, because its window is being torn
        // down.
        if (!isFinishing()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DetailInfoActivity.this, R.style.AlertDialogGStyle);
            alertBuilder.setTitle(getString(R.string.transmission_error));
            alertBuilder.setMessage(getString(R.string.transmission_error_content));
            alertBuilder.setPositiveButton("OK", null);

            AlertDialog alert = alertBuilder.create();
            alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The toast appears for every returned result, whatever the request or result code.
        showToast("Can not save log file, please permit access storage", true);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        setResult();
    }

    /**
     * 로그 데이터를 받기위해 log 파일을 생성한다.
     *
     * @return true : 로그 파일 생성 성공 , false : 로그 파일 생성 실패
     */
    private boolean readyLogFile() {
        // Without mounted external storage no file is created and the save stops with a toast.
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            showToast("Failed to create log file", true);
            return false;
        }

        // The name is the formatted string resource, then "_", the yyyy-MM-dd_HHmmss time and
        // ".log", in the fixed RingControl/Log folder.
        String fileName = getString(R.string.saved_logfile_dir, RingApplication.getSupportDeviceName());
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RingControl/Log";
        String filePath = fileName + "_" + LOG_DATE_FORMAT.format(new Date()) + ".log";

        File dir = new File(path);
        if (!dir.exists()) {// 디렉토리 없으면 생성
            // The result of mkdirs is not checked; if the folder is still missing, createNewFile
            // throws and the method returns false.
            dir.mkdirs();
        }

        mFile = new File(path + "/" + filePath);
        try {
            // if file doesnt exists, then create it
            if (!mFile.exists()) {
                // Times are kept to the second, so two saves in the same second find the file
                // already present and append to it.
                mFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast("Failed to create log file", true);
            return false;
        }
        return true;
    }


    /**
     * 로그 데이터를 받아서 파일로 저장한다.
     *
     * @param readMessage 받은 log 데이터
     * @param size 받은 log 데이터 크기
     * @return true : 저장 성공 , false : 저장 실패
     */
    private synchronized boolean logToFile(String readMessage, int size) {
        boolean flag = false;
        // Without a target file nothing is written and the size counter is not advanced.
        if (mFile == null) return flag;

        StringBuilder builder = new StringBuilder();
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {

            // The file is opened in append mode and closed after every chunk, so each chunk is on
            // disk before the next callback.
            fw = new FileWriter(mFile, true);
            bw = new BufferedWriter(fw);
            bw.write(builder.append(readMessage).toString());
            bw.flush();
            flag = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) bw.close();
                if (fw != null) fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The reported size is added even when the write failed, so the progress reflects what the
        // service sent, for example 1024 / 4096 then 2048 / 4096.
        mOffsetLogSize += size;

        setMessage("Saved Log File Size : \n" + mOffsetLogSize + " / " + mTotalLogSize);

        return flag;
    }

    private class WorkingLogThread extends Thread {
        /**
         * The constructor runs on the thread that creates the object, the click handler, so the
         * dialog and counters are set before run starts.
         */
        public WorkingLogThread() {
            showProgress("Save Ring Scanner log ...", false);
            mOffsetLogSize = 0;
            mTotalLogSize = 0;
        }

        @Override
        public void run() {
            // The state is checked again because it can change between the click and the thread
            // starting.
            if (getBluetoothState() != 3) {
                hideProgress();
                return;
            }

            if (readyLogFile()) {
                // The returned value becomes the expected total; only a positive total starts the
                // transfer.
                mTotalLogSize = mRingManager.requestLogData();
                DebugUtil.Log(TAG, "requestLogData : " + mTotalLogSize);
                if (mTotalLogSize > 0) {
                    // Arming the watchdog here reports a loss if the first chunk does not arrive
                    // within lossDelay; returning keeps the new file for the incoming data.
                    mHandler.removeCallbacks(logLoss);
                    mHandler.postDelayed(logLoss, lossDelay);
                    return;
                }
            }

            // Reached when the file could not be prepared or the size was zero or less; the
            // prepared file, possibly empty, is deleted.
            if (mFile != null) {
                mFile.delete();
            }
            hideProgress();
        }
    }

    private void scanFile(File file) {
        if (file == null) return;
        DebugUtil.Log(TAG, "scanFile file : " + file + ", getAbsolutePath : " + file.getAbsolutePath());
        // The null MIME type list lets the scanner choose the type from the file itself.
        MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        DebugUtil.Log(TAG, "onScanCompleted: " + path);
                        // Clearing the file after the scan makes any later chunk a no-op until the
                        // next save creates a new one.
                        mFile = null;
                        if (mWakeLock != null) {
                            mWakeLock.release();
                            mWakeLock = null;
                        }
                    }
                });
    }
}
