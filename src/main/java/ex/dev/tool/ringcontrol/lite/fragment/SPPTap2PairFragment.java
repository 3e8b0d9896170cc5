package ex.dev.tool.ringcontrol.lite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ex.dev.tool.ringcontrol.R;

/**
 * Wizard step shown while NFC is on: asks the user to tap the ring to the handheld to pair. The
 * connect itself is reported to LiteSetupWizardActivity through getBluetoothStatus.
 */
public class SPPTap2PairFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lite_spp_tap2pair, container, false);
    }
}
