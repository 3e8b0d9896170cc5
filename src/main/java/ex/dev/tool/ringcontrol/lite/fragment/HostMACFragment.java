/*
 * Collects a host Bluetooth MAC address in six text fields and, on Apply, turns it into a barcode
 * image shown in place of the button. Each field reports its finished value through onNextFocus,
 * which stores it in the matching slot and moves focus to the next field. The Apply handler hides
 * the keyboard and checks that every slot holds at least two characters. It then joins the slots,
 * upper-cases them, wraps the result as "-BTMAC…-" and renders it with ZxingBarcode.
 */
package ex.dev.tool.ringcontrol.lite.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.control.MacEditText;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

public class HostMACFragment extends Fragment implements MacEditText.OnMacEditorFinish {
    private final String TAG = HostMACFragment.class.getSimpleName();

    private MacEditText mEditMac1, mEditMac2, mEditMac3, mEditMac4, mEditMac5, mEditMac6;
    /**
     * Slots 0 to 5 hold the values of fields 1 to 6 and are filled only by onNextFocus; a field
     * that never reported stays null and blocks Apply.
     */
    private String[] mMacAddress = new String[6];
    /**
     * Rebuilt from scratch on each Apply, so a failed attempt leaves no partial address behind.
     */
    private String mFullHostMacAddress = "";
    private Button mBtnApply;
    private LinearLayout mLinearScan;
    private ImageView mImageBarcode;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_lite_host_mac, container, false);
        initView(rootView);

        return rootView;
    }

    private void initView(View view) {
        mLinearScan = view.findViewById(R.id.linear_scantopair);
        // The barcode area stays hidden until a complete address has been applied.
        mLinearScan.setVisibility(View.GONE);

        mEditMac1 = view.findViewById(R.id.edit_mac_1);
        // Each field names the next one as its focus-down target, forming a chain from field 1 to
        // field 6.
        mEditMac1.setNextFocusDownId(R.id.edit_mac_2);

        mEditMac2 = view.findViewById(R.id.edit_mac_2);
        mEditMac2.setNextFocusDownId(R.id.edit_mac_3);

        mEditMac3 = view.findViewById(R.id.edit_mac_3);
        mEditMac3.setNextFocusDownId(R.id.edit_mac_4);

        mEditMac4 = view.findViewById(R.id.edit_mac_4);
        mEditMac4.setNextFocusDownId(R.id.edit_mac_5);

        mEditMac5 = view.findViewById(R.id.edit_mac_5);
        mEditMac5.setNextFocusDownId(R.id.edit_mac_6);

        mEditMac6 = view.findViewById(R.id.edit_mac_6);

        mBtnApply = view.findViewById(R.id.btn_apply);
        mBtnApply.setVisibility(View.VISIBLE);

        mImageBarcode = view.findViewById(R.id.img_barcode);

        setEditListener();

        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                setVisibleScanBarcode();
            }
        });

        // Tapping this text shows Apply again after a successful apply has hidden it, so the
        // address can be edited and re-applied.
        view.findViewById(R.id.text_tap_hear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnApply.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setEditListener() {
        mEditMac1.setMacEditorFinishListener(this);
        mEditMac2.setMacEditorFinishListener(this);
        mEditMac3.setMacEditorFinishListener(this);
        mEditMac4.setMacEditorFinishListener(this);
        mEditMac5.setMacEditorFinishListener(this);
        mEditMac6.setMacEditorFinishListener(this);
    }

    private void hideKeyboard() {
        // With no focused view there is no keyboard window to close, so nothing is done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setVisibleScanBarcode() {
        mFullHostMacAddress = "";
        for (String strMacAddress : mMacAddress) {
            // Any slot that is null or shorter than two characters aborts with a toast and leaves
            // the button and barcode area unchanged.
            if (strMacAddress == null || strMacAddress.isEmpty() || strMacAddress.length() < 2) {
                Toast.makeText(getActivity(), "Please input the Bluetooth MAC address", Toast.LENGTH_SHORT).show();
                return;
            }

            mFullHostMacAddress += strMacAddress;
        }

        mBtnApply.setVisibility(View.GONE);
        mLinearScan.setVisibility(View.VISIBLE);

        // For example, slots "aa", "bb", "cc", "dd", "ee", "ff" give "-BTMACAABBCCDDEEFF-".
        mFullHostMacAddress = "-BTMAC" + mFullHostMacAddress.toUpperCase() + "-";
        ZxingBarcode mZxingBarcode = new ZxingBarcode();
        mImageBarcode.setImageBitmap(mZxingBarcode.createZxingBarcode(mFullHostMacAddress));
    }

    @Override
    public void onNextFocus(int id, String value) {
        // The id tells which field finished; field 6 has no successor, so it only stores its
        // value.
        switch (id) {
            case R.id.edit_mac_1:
                mEditMac2.requestFocus();
                mMacAddress[0] = value;
                break;
            case R.id.edit_mac_2:
                mEditMac3.requestFocus();
                mMacAddress[1] = value;
                break;
            case R.id.edit_mac_3:
                mEditMac4.requestFocus();
                mMacAddress[2] = value;
                break;
            case R.id.edit_mac_4:
                mEditMac5.requestFocus();
                mMacAddress[3] = value;
                break;
            case R.id.edit_mac_5:
                mEditMac6.requestFocus();
                mMacAddress[4] = value;
                break;
            case R.id.edit_mac_6:
                mMacAddress[5] = value;
                break;
        }
    }
}
