/*
 * Shows the barcode used for Bluetooth Scan2Pair: it reads this device's Bluetooth address by
 * reflection, strips colons, upper-cases it and wraps it as "-BTMAC" + address + "-". When no
 * address is obtained the image is left unset. showPairingBarcode lets the host show or hide the
 * image after the view exists.
 */
package ex.dev.tool.ringcontrol.fragment;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Bluetooth Pairing 을 위한 Barcode를 보여주는 Fragment
 */
public class PairingFragment extends Fragment {

    private ImageView imgBarcode;

    public static PairingFragment newInstance() {
        PairingFragment fragment = new PairingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pairing, container, false);
        imgBarcode = view.findViewById(R.id.img_barcode);

        // getScan2PairAddress runs twice here, once for the check and once for the image,
        // repeating the reflective lookup; with a null result the image keeps the layout's own
        // visibility.
        if (getScan2PairAddress() != null) {
            imgBarcode.setImageBitmap(new ZxingBarcode().createZxingBarcode(getScan2PairAddress()));
            imgBarcode.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Does nothing before onCreateView has set imgBarcode; INVISIBLE hides the image but keeps its
     * layout space.
     */
    public void showPairingBarcode(boolean isShow) {
        if (imgBarcode != null) {
            imgBarcode.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }


    // for Bluetooth Scan2Pair function
    private String getScan2PairAddress() {
        String address = getBluetoothMacAddress();

        // An empty address becomes null here, which is what makes onCreateView skip the barcode.
        if (address == null || address.isEmpty()) {
            address = null;
        } else {
            // Example: "aa:bb:cc:dd:ee:ff" reaches here as "aabbccddeeff" and becomes
            // "-BTMACAABBCCDDEEFF-".
            address = "-BTMAC" + address.toUpperCase() + "-";
            DebugUtil.Log("Bluetooth", "getScan2PairAddress : " + address);
        }
        return address;
    }

    private String getBluetoothMacAddress() {
        String bluetoothMacAddress = "";
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // Any reflective failure below is swallowed and leaves an empty string, as does a null
            // address, which getScan2PairAddress maps to null.
            Field mServiceField = mBluetoothAdapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(mBluetoothAdapter);

            if (btManagerService != null) {
                bluetoothMacAddress = (String) btManagerService.getClass().getMethod("getAddress").invoke(btManagerService);
            }
        } catch (NoSuchFieldException ignore) {
        } catch (NoSuchMethodException ignore) {
        } catch (IllegalAccessException ignore) {
        } catch (InvocationTargetException ignore) {
        }
        DebugUtil.Log("Bluetooth", "bluetoothMacAddress : " + bluetoothMacAddress);
        // Strips every colon; a null from getAddress becomes an empty string, which the caller
        // then turns into null.
        return bluetoothMacAddress == null ? "" : bluetoothMacAddress.replace(":","");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
