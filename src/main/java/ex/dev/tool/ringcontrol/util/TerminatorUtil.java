/*
 * Runs once per run call, reading the Bluetooth device name and scan terminator from the
 * RingManager instance and storing both through static RingApplication setters, with one retry if
 * the terminator comes back negative.
 */
package ex.dev.tool.ringcontrol.util;

import android.content.Context;
import android.util.Log;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.RingApplication;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.RingInterface;

public class TerminatorUtil implements RingInterface, Runnable {

    /**
     * Kept only so run can look up the RingManager.
     */
    private Context mContext;

    public TerminatorUtil(Context context) {

        this.mContext = context;
    }

    @Override
    public void run() {

        RingManager ringManager = RingManager.getInstance(mContext);
        String btDeviceName = ringManager.getBTDeviceName();
        Log.e("TerminatorUtil" , "getBTDeviceName : " + btDeviceName);
        // The name is stored as returned, with no check for null or empty.
        RingApplication.setSupportDeviceName(btDeviceName);

        // Query the scan terminator up to two times until a valid value is returned
        for (int i =  0; i < 2; i++) {
            int terminator = ringManager.getScanTerminator();
            // A negative result counts as failure, and after two failures setTerminator is never
            // called.
            if (terminator >= 0) {
                Log.e("TerminatorUtil", "RESULT_SUCCESS getScanTerminator = " + terminator);
                RingApplication.setTerminator(terminator);
                break;
            } else {
                Log.e("TerminatorUtil", "RESULT_FAIL getScanTerminator = " + terminator);
            }
        }
    }
}
