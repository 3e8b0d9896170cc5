/*
 * Each time the activity becomes visible, it asks whether an RS5100 is connected and reacts to the
 * answer. onStart registers a receiver for the connect and disconnect state broadcasts, then
 * broadcasts REQUEST_RINGWEDGE_ALIVE half a second later; onStop unregisters the receiver. A
 * connect-state reply shows a blocking dialog. A disconnect-state reply, or a tap on the dialog's
 * image, broadcasts RESPONSE_RINGWEDGE_FINISH.
 */
package ex.dev.tool.ringcontrol.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import ex.dev.tool.ringcontrol.R;

public class WatchBluetoothActivity extends BaseBluetoothActivity {
    private final String TAG = "WatchBluetoothActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerRingWedge();
        // The receiver is registered before the delayed request goes out so the reply can be
        // caught.
        mHandler.postDelayed(mRunnableDelayRingWedge, 500);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart, keeping register and unregister calls balanced
        // across start and stop.
        unregisterRingWedge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mRingWedgeDialog != null && mRingWedgeDialog.isShowing()) {
            mRingWedgeDialog.dismiss();
        }
    }

    private void registerRingWedge() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.RESPONSE_RS5100_CONNECT_STATE");
        intentFilter.addAction("action.RESPONSE_RS5100_DISCONNECT_STATE");

        registerReceiver(mRingWedgeReceiver, intentFilter);
    }

    private void unregisterRingWedge() {
        unregisterReceiver(mRingWedgeReceiver);
    }

    private AlertDialog mRingWedgeDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * runnable runs there.
     */
    private Handler mHandler = new Handler();
    Runnable mRunnableDelayRingWedge = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "sendBroadcast ACTION_REQUEST_RINGWEDGE_ALIVE");
            sendBroadcast(new Intent("action.REQUEST_RINGWEDGE_ALIVE"));
        }
    };
    BroadcastReceiver mRingWedgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("action.RESPONSE_RS5100_CONNECT_STATE")) { // RS5100가 연결된 상태
                showRingWedgePopup();

            } else if(intent.getAction().equals("action.RESPONSE_RS5100_DISCONNECT_STATE")) { // RS5100가 연결되지 않은 상태
                sendBroadcast(new Intent("action.RESPONSE_RINGWEDGE_FINISH"));
            }
        }
    };

    private void showRingWedgePopup() {
        // Any earlier dialog is closed and dropped, so repeated connect-state replies leave only
        // one dialog on screen.
        if(mRingWedgeDialog != null) {
            if(mRingWedgeDialog.isShowing()) {
                mRingWedgeDialog.dismiss();
            }

            mRingWedgeDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogGStyle);
        builder.setMessage(R.string.msg_rs5100_disconnect);

        ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.disconnect_rs5100);
        builder.setView(iv);
        // Back presses and outside taps do not close it; the image click closes it after sending
        // the finish broadcast.
        builder.setCancelable(false);

        mRingWedgeDialog = builder.create();

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent("action.RESPONSE_RINGWEDGE_FINISH"));
                mRingWedgeDialog.dismiss();
            }
        });
        mRingWedgeDialog.show();
    }
}
