/*
 * Renders a barcode built from the device's own Bluetooth address. On view creation,
 * getScan2PairAddress calls getBluetoothMacAddress, which reads the address by reflection and
 * strips colons, then wraps it as "-BTMAC" + address + "-". If no address is obtained, the literal
 * "ERROR" is encoded instead, so the image is always set.
 */
package ex.dev.tool.ringcontrol.fragment;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class Barcode02Fragment extends Fragment {

    public static Barcode02Fragment newInstance() {
        Barcode02Fragment fragment = new Barcode02Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode, container, false);
        ImageView imgBarcode = view.findViewById(R.id.img_barcode);
        TextView title = view.findViewById(R.id.text_fragment_title);
        // Computed before the title is set; the reflection runs on the UI thread each time the
        // view is created.
        String barText = getScan2PairAddress();
        title.setText("< Barcode #2 >");
        imgBarcode.setImageBitmap(new ZxingBarcode().createZxingBarcode(barText));
        return view;
    }

    // for Bluetooth Scan2Pair function
    private String getScan2PairAddress() {
        String address = getBluetoothMacAddress();

        // Null or empty both become "ERROR", which is still handed to the encoder and shown as a
        // barcode.
        if (address == null || address.isEmpty()) {
            address = "ERROR";
        } else {
            // Example: an adapter address "AA:BB:CC:DD:EE:FF" reaches here as "AABBCCDDEEFF" and
            // becomes "-BTMACAABBCCDDEEFF-"; letter case is kept as returned.
            address = "-BTMAC" + address + "-";
            DebugUtil.Log("Bluetooth", "getScan2PairAddress : " + address);
        }
        return address;
    }

    private String getBluetoothMacAddress() {
        String bluetoothMacAddress = "";
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Reads the address through the adapter's private mService field by reflection. Any
            // reflective failure is swallowed below and leaves the result empty; so does a null
            // address.
            Field mServiceField = mBluetoothAdapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(mBluetoothAdapter);

            if (btManagerService != null) {
                // getAddress is looked up on the runtime class of the service object and its
                // result cast to String.
                bluetoothMacAddress = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
            }
        } catch (NoSuchFieldException ignore) {
        } catch (NoSuchMethodException ignore) {
        } catch (IllegalAccessException ignore) {
        } catch (InvocationTargetException ignore) {
        }
        DebugUtil.Log("Bluetooth", "bluetoothMacAddress : " + bluetoothMacAddress);
        // Removes every colon, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"; a null result
        // becomes the empty string.
        return bluetoothMacAddress == null ? "" : bluetoothMacAddress.replace(":","");
    }

}
