/*
 * Shows the scan-to-pair barcode built from the host address stored in the SCAN_BARCODE
 * preference. The address is wrapped in the same "-BTMAC…-" form used for manual entry. When the
 * preference is missing or empty, the layout is returned with no barcode image set.
 */
package ex.dev.tool.ringcontrol.lite.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.util.DebugUtil;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

public class Scan2PairFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_lite_scan2pair, container, false);

        String strHostAddress = PreferenceUtil.getInstance(getContext()).getStringPreference("SCAN_BARCODE");
        DebugUtil.Log("LITE Scan2PairFragment", "strHostAddress : " + strHostAddress);
        // For example, a stored "aabbccddeeff" becomes "-BTMACAABBCCDDEEFF-" before it is encoded;
        // the address is upper-cased but not otherwise validated.
        if (strHostAddress != null && !strHostAddress.isEmpty()) {
            ImageView imgBarcode = rootView.findViewById(R.id.img_barcode);
            strHostAddress = "-BTMAC" + strHostAddress.toUpperCase() + "-";
            Log.e("LITE Scan2PairFragment", "Scan2Pair Barcode strHostAddress : " + strHostAddress);

            ZxingBarcode mZxingBarcode = new ZxingBarcode();
            imgBarcode.setImageBitmap(mZxingBarcode.createZxingBarcode(strHostAddress));
        }

        return rootView;
    }
}
