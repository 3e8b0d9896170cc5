/*
 * Routes Bluetooth connects through a shared RingManager, but first gives another component one
 * second to report whether a ring wedge is alive. connect stores the device, broadcasts
 * REQUEST_RINGWEDGE_ALIVE and arms a delayed main-thread message. An alive reply cancels that
 * message and opens DialogRingWedge instead. With a false reply or none, the message fires and
 * connects the stored device.
 */
package ex.dev.tool.ringcontrol.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.dialog.DialogRingWedge;

public class RingManagerWrapper {

    private final String TAG = "RingManagerWrapper";
    /**
     * Static, so every wrapper shares one RingManager; whichever path first finds it null fills
     * it.
     */
    public static RingManager mRingManager;
    private Context mContext;
    public static RingManagerWrapper mRingManagerWrapper;

    /**
     * A second connect before the timer fires overwrites this, so only the latest device gets
     * connected.
     */
    private BluetoothDevice mWaitDevice = null;
    private final int MESSAGE_1SEC_WAIT_FOR_RESPONSE = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MESSAGE_1SEC_WAIT_FOR_RESPONSE:
                    Log.d(TAG, "handleMessage MESSAGE_1SEC_WAIT_FOR_RESPONSE");
                    if (mWaitDevice != null) {
                        Log.d(TAG, "mWaitDevice connect");
                        mRingManager.connect(mWaitDevice);
                    }
                    // Cleared after firing, so a second queued message from two quick connect
                    // calls finds null and does nothing.
                    mWaitDevice = null;
                    break;
            }
        }
    };

    public RingManagerWrapper(Context context) {
        this.mContext = context;
        if (mRingManager == null) {
            mRingManager = RingManager.getInstance(context);
        }
    }

    public static RingManagerWrapper getInstance(Context context) {
        if (mRingManagerWrapper == null) {
            mRingManagerWrapper = new RingManagerWrapper(context);
        }
        return mRingManagerWrapper;
    }

    public RingManager getRingManager() {
        if (mRingManager == null) {
            mRingManager = RingManager.getInstance(mContext);
        }
        return mRingManager;
    }

    public void connect(BluetoothDevice device) {
        Log.d(TAG, "connect device : " + device);
        if (mRingManager == null) {
            mRingManager = RingManager.getInstance(mContext);
        }
        /**
         * 즉시 연결하지 않고 먼저 RS5100 상태를 요청한다.
         * 1초 안에 응답이 없으면 대기 중인 장치에 연결한다.
         */
        mWaitDevice = device;
        Log.e(TAG, "sendBroadcast ACTION_REQUEST_RINGWEDGE_ALIVE");
        mContext.sendBroadcast(new Intent("action.REQUEST_RINGWEDGE_ALIVE"));
        mHandler.sendEmptyMessageDelayed(MESSAGE_1SEC_WAIT_FOR_RESPONSE, 1000);
    }

    private static boolean isShowRingWedgePopup = false;

    /**
     * A false reply leaves the timer armed, so the stored device is still connected when it fires.
     */
    public void receiveResponseRS5100(boolean isAlive) {
        Log.d(TAG, "receiveResponseRS5100 alive : " + isAlive);
        if (isAlive) {
            showRS5100Popup();
        } else {
            mContext.sendBroadcast(new Intent("action.RESPONSE_RINGWEDGE_FINISH"));
            dismissRS5100Popup();
        }
    }

    public void showRS5100Popup() {
        // Removing the timer here is what stops the delayed connect once the wedge answers alive.
        mHandler.removeMessages(MESSAGE_1SEC_WAIT_FOR_RESPONSE);
        if (isShowRingWedgePopup) return;
        Intent intent = new Intent(mContext, DialogRingWedge.class);
        if (mWaitDevice != null) {
            intent.putExtra("WAIT_BLUETOOTH", mWaitDevice.getAddress());
        }
        mContext.startActivity(intent);
        isShowRingWedgePopup = true;
    }

    public void dismissRS5100Popup() {
        DialogRingWedge.dismiss();
    }

    public void hideRingWedgePopup() {
        // Resets the static flag; until this runs, showRS5100Popup only clears the timer and
        // returns.
        isShowRingWedgePopup = false;
    }

}
