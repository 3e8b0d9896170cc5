package ex.dev.tool.ringcontrol.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.LinkedList;
import java.util.UUID;

/**
 * GATT helpers for the BT firmware update over BLE: lookups of characteristics and descriptors,
 * a serial request queue, and the CRC-32 table the image check uses.
 */
public class GattUtils {
    private static final String TAG = "GattUtils";

    /**
     * Standard CRC-32 table (reflected polynomial 0xEDB88320). With crc starting at 0xffffffff,
     * each byte b gives crc = crc32_table[(b ^ crc) & 0xff] ^ (crc >>> 8), and ~crc is the result.
     */
    public static final int[] crc32_table = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            crc32_table[n] = c;
        }
    }

    /**
     * Null when the service or the characteristic is not found on the connected device.
     */
    public static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(characteristicUuid);
    }

    /**
     * Null when the service, the characteristic or the descriptor is not found.
     */
    public static BluetoothGattDescriptor getDescriptor(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(gatt, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return null;
        }
        return characteristic.getDescriptor(descriptorUuid);
    }

    public static RequestQueue createRequestQueue() {
        return new RequestQueue();
    }

    /**
     * Android runs one GATT operation at a time, so writes are queued and sent one by one: execute
     * sends the first when none is in flight, and the owner calls next from its
     * BluetoothGattCallback when the write completes, which sends the following one.
     */
    public static class RequestQueue {
        private final LinkedList<Request> mRequests = new LinkedList<>();
        private boolean mIsRunning = false;

        public synchronized void addWriteCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            mRequests.add(new Request(gatt, characteristic, null, value));
        }

        public synchronized void addWriteDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
            mRequests.add(new Request(gatt, null, descriptor, value));
        }

        /**
         * Starts sending if no write is in flight; otherwise the queued write waits for next.
         */
        public synchronized void execute() {
            if (mIsRunning) {
                return;
            }
            sendNext();
        }

        /**
         * The write in flight is done: sends the following one, if any.
         */
        public synchronized void next() {
            sendNext();
        }

        /**
         * A write that Android refuses to start gets no callback, so it is dropped and the one
         * after it is tried.
         */
        private void sendNext() {
            while (!mRequests.isEmpty()) {
                Request request = mRequests.removeFirst();
                boolean started;
                if (request.characteristic != null) {
                    request.characteristic.setValue(request.value);
                    started = request.gatt.writeCharacteristic(request.characteristic);
                } else {
                    request.descriptor.setValue(request.value);
                    started = request.gatt.writeDescriptor(request.descriptor);
                }
                if (started) {
                    mIsRunning = true;
                    return;
                }
                Log.e(TAG, "GATT write not started");
            }
            mIsRunning = false;
        }
    }

    private static class Request {
        final BluetoothGatt gatt;
        final BluetoothGattCharacteristic characteristic;
        final BluetoothGattDescriptor descriptor;
        final byte[] value;

        Request(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, byte[] value) {
            this.gatt = gatt;
            this.characteristic = characteristic;
            this.descriptor = descriptor;
            this.value = value;
        }
    }
}
