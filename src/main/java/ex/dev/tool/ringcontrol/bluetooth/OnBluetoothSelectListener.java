package ex.dev.tool.ringcontrol.bluetooth;

import ex.dev.tool.ringcontrol.adapter.PairingItem;

/**
 * Receives a tap or a long press on a ring in the list of bonded devices.
 */
public interface OnBluetoothSelectListener {
    void onBluetoothItemClick(PairingItem item);

    void onBluetoothItemLongClick(PairingItem item);
}
