package ex.dev.tool.ringcontrol.adapter;

import android.bluetooth.BluetoothDevice;

/**
 * One bonded ring in the connect list. Name and address are read from the device each time, so a
 * renamed ring shows its new name on the next bind.
 */
public class PairingItem {
    private BluetoothDevice mDevice;
    private boolean mIsConnected;

    public PairingItem(BluetoothDevice device, boolean isConnected) {
        mDevice = device;
        mIsConnected = isConnected;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getDeviceName() {
        return mDevice.getName();
    }

    public String getDeviceAddress() {
        return mDevice.getAddress();
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
