/*
 * Shows a title-less popup that cannot be closed by touching outside it. It keeps the latest
 * instance in a static field so other code can close it through dismiss(). An optional
 * WAIT_BLUETOOTH extra holds a Bluetooth address. Tapping the popup broadcasts a finish response,
 * asks RingManager to connect to that device when one was given, then finishes. Every resume
 * broadcasts an alive request with RETRY_STATE set to true, and every destroy tells
 * RingManagerWrapper to hide its ring-wedge popup.
 */
package ex.dev.tool.ringcontrol.dialog;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.bluetooth.RingManagerWrapper;

public class DialogRingWedge extends Activity {
    /**
     * Holds the most recently created instance and is the only reference dismiss() can reach.
     */
    private static Activity activity;
    /**
     * Stays null when no WAIT_BLUETOOTH extra was passed, and tapping then skips the connect step.
     */
    private BluetoothDevice waitDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rs5100_disconnect);
        setFinishOnTouchOutside(false);

        if (getIntent().hasExtra("WAIT_BLUETOOTH")) {
            String address = getIntent().getStringExtra("WAIT_BLUETOOTH");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice throws IllegalArgumentException if the extra is not a valid
            // colon-separated Bluetooth address.
            waitDevice = adapter.getRemoteDevice(address);
        }

        findViewById(R.id.rs5100_disconnect_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The finish broadcast is sent before the connect request and before
                        // finish(), so listeners hear of the tap even when no device is waited on.
                        DialogRingWedge.this.sendBroadcast(new Intent("action.RESPONSE_RINGWEDGE_FINISH"));
                        if (waitDevice != null) {
                            RingManager.getInstance(DialogRingWedge.this).connect(waitDevice);
                        }
                        DialogRingWedge.this.finish();
                    }
                }
        );
    }

    public static void dismiss() {
        // The isFinishing check keeps dismiss() from calling finish on a screen that is already
        // closing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs however the popup closed, whether by tap, dismiss() or the system, so the
        // wrapper is told each time.
        RingManagerWrapper.getInstance(DialogRingWedge.this).hideRingWedgePopup();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("RingWedge", "sendBroadcast ACTION_REQUEST_RINGWEDGE_ALIVE");
        Intent intent = new Intent("action.REQUEST_RINGWEDGE_ALIVE");
        // The alive request is repeated on every return to the foreground, not only on the first
        // show.
        intent.putExtra("RETRY_STATE", true);
        sendBroadcast(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
