/*
 * Shows a fixed barcode: on view creation it inflates the shared barcode layout, sets a title and
 * renders one constant text into the image through ZxingBarcode.
 */
package ex.dev.tool.ringcontrol.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

public class Barcode01Fragment extends Fragment {

    public static Barcode01Fragment newInstance() {
        Barcode01Fragment fragment = new Barcode01Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode, container, false);
        ImageView imgBarcode = view.findViewById(R.id.img_barcode);
        TextView title = view.findViewById(R.id.text_fragment_title);
        // The text is passed to the encoder exactly as written, surrounding characters included;
        // editing it changes the rendered barcode.
        String barText ="*{BTHPARPRF00}*";
        title.setText("< Barcode #1 >");
        // The bitmap is built once per view creation, so recreating the view rebuilds it.
        imgBarcode.setImageBitmap(new ZxingBarcode().createZxingBarcode(barText));
        return view;
    }


}
