package ex.dev.sdk.ring;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the ring SDK's link callback. RingManager calls it on the main looper each time the
 * link to the ring changes: 2 connecting, 3 connected, 4 disconnected.
 */
public interface OnBluetoothCallback {
    void getBluetoothStatus(int iResult, BluetoothDevice bluetoothDevice);
}
