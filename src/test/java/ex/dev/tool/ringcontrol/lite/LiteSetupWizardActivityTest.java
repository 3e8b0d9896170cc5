/*
 * Drives the lite setup wizard and checks which pairing fragment it shows in R.id.fragment_wizard:
 * Scan2PairFragment when a host MAC is already stored, HostMACFragment without NFC, and
 * SPPTap2PairFragment with NFC present and on. In the MAC case the six MacEditText parts are
 * filled and apply is pressed, and the scan-to-pair block and barcode appear only once all six are
 * set. The last test connects the ring while the wizard is up and expects it to start
 * RingControlActivity with a welcome extra and finish.
 */
package ex.dev.tool.ringcontrol.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingControlActivity;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.control.MacEditText;
import ex.dev.tool.ringcontrol.lite.fragment.HostMACFragment;
import ex.dev.tool.ringcontrol.lite.fragment.SPPTap2PairFragment;
import ex.dev.tool.ringcontrol.lite.fragment.Scan2PairFragment;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class LiteSetupWizardActivityTest {

    @After
    public void noNfc() {
        // setNfcHardwareExists is a static shadow setting, so it is put back to false after each
        // test to keep the NFC test's hardware from reaching whichever test runs next.
        ShadowNfcAdapter.setNfcHardwareExists(false);
    }

    private static Fragment shown(LiteSetupWizardActivity wizard) {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.fragment_wizard);
    }

    @Test
    public void storedHostMac_showsItsScanToPairBarcode() {
        RingHost host = new RingHost();
        // The value is stored under SCAN_BARCODE before the activity is built, so the wizard finds
        // a host MAC at creation and opens on the scan-to-pair page with a barcode drawn.
        PreferenceUtil.getInstance(host.app).putStringPrefrence("SCAN_BARCODE", "a1b2c3d4e5f6");
        LiteSetupWizardActivity wizard = Robolectric.buildActivity(LiteSetupWizardActivity.class).setup().get();

        assertTrue(shown(wizard) instanceof Scan2PairFragment);
        assertNotNull(((ImageView) wizard.findViewById(R.id.img_barcode)).getDrawable());
    }

    @Test
    public void withoutNfc_theHostMacTypedInSixPartsBecomesABarcode() {
        new RingHost();
        ShadowNfcAdapter.setNfcHardwareExists(false);
        LiteSetupWizardActivity wizard = Robolectric.buildActivity(LiteSetupWizardActivity.class).setup().get();
        assertTrue(shown(wizard) instanceof HostMACFragment);

        View apply = wizard.findViewById(R.id.btn_apply);
        int[] parts = {R.id.edit_mac_1, R.id.edit_mac_2, R.id.edit_mac_3, R.id.edit_mac_4, R.id.edit_mac_5};
        for (int id : parts) ((MacEditText) wizard.findViewById(id)).setText("0a");
        apply.performClick();
        // With five parts filled and the sixth empty, apply must leave the scan-to-pair block
        // hidden.
        assertEquals(View.GONE, wizard.findViewById(R.id.linear_scantopair).getVisibility());

        ((MacEditText) wizard.findViewById(R.id.edit_mac_6)).setText("zz");
        ((MacEditText) wizard.findViewById(R.id.edit_mac_6)).setText("ff");
        // The sixth part ends as ff after first being given zz; with all six parts set, apply
        // shows the block and draws the barcode as a bitmap.
        apply.performClick();
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.linear_scantopair).getVisibility());
        assertTrue(((ImageView) wizard.findViewById(R.id.img_barcode)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void withNfcOn_showsTapToPair() {
        RingHost host = new RingHost();
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(host.app)).setEnabled(true);
        LiteSetupWizardActivity wizard = Robolectric.buildActivity(LiteSetupWizardActivity.class).setup().get();

        assertTrue(shown(wizard) instanceof SPPTap2PairFragment);
    }

    @Test
    public void aConnectFromTheWizard_reachesHome() {
        RingHost host = new RingHost();
        LiteSetupWizardActivity wizard = Robolectric.buildActivity(LiteSetupWizardActivity.class).setup().get();
        RingHost.idle(100);
        RingManager.getInstance(host.app).connect(host.ring);
        // The looper runs on for 1100 ms after the connect so the wizard's reaction is done before
        // the started screen is checked.
        RingHost.idle(1100);

        RingControlActivity home = RingHost.follow(wizard, RingControlActivity.class);
        assertTrue(home.getIntent().getBooleanExtra("welcome", false));
        assertTrue(wizard.isFinishing());
    }
}
