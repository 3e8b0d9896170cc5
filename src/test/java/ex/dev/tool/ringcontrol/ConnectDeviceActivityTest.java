/*
 * Robolectric tests for the connect screen. Each test first builds a RingHost, which turns
 * Bluetooth on, bonds one ring and binds RingService; some tests then reshape the adapter before
 * opening the screen. open() builds the screen and moves its pager to the ring list, and the tests
 * tap rows and buttons or broadcast intents, then check the resulting state. The checks cover
 * connecting and following to the home screen, the pairing barcode, forgetting a ring, the wedge
 * check dialog and the double back press.
 */
package ex.dev.tool.ringcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import ex.dev.tool.ringcontrol.fragment.Barcode02Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceActivityTest {

    /** Opens the connect screen as the splash does, showing the list of rings. */
    private static ConnectDeviceActivity open() {
        // setup() runs create, start and resume; the pager then needs 100 ms of looper time before
        // its page can be read.
        Intent intent = new Intent().putExtra("EXTRA_LAUNCHER", 0);
        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class, intent).setup().get();
        ((ViewPager) connect.findViewById(R.id.viewpager_connect)).setCurrentItem(1);
        RingHost.idle(100);
        return connect;
    }

    @Test
    public void tapRing_connectsIt_andTheHomeScreenShowsItConnected() {
        new RingHost();
        ConnectDeviceActivity connect = open();
        ListView rings = connect.findViewById(R.id.list_ring_scanner);
        // RingHost bonds exactly one device, so the list holds one row.
        assertEquals(1, rings.getAdapter().getCount());

        shadowOf(rings).performItemClick(0);
        // The connect and the hand-off to the next screen are posted on the main looper; 1100 ms
        // lets them run before follow looks for the started activity.
        RingHost.idle(1100);

        RingControlActivity home = RingHost.follow(connect, RingControlActivity.class);
        RingHost.idle(500);
        TextView name = home.findViewById(R.id.text_name);
        // The name is filled in from the ring's answers, which arrive from other threads, so the
        // looper is run until it shows.
        RingHost.until(() -> RingHost.RING_NAME.equals(name.getText().toString()));
        // 3 is the state RingControlActivityTest waits for after a reconnect; 4 is what it reads
        // after a disconnect.
        assertEquals(3, RingApplication.getBluetoothState());
        assertEquals(RingHost.RING_NAME, name.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_conn_state).getVisibility());
        assertTrue(home.getIntent().hasExtra("welcome"));
    }

    @Test
    public void noBondedRing_showsOnlyThePairingBarcode_holdingThisDevicesAddress() throws Exception {
        new RingHost();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The only bonded device is not RingHost's ring, and the adapter gets a known address for
        // the barcode.
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("11:22:33:44:55:66")));
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
        ConnectDeviceActivity connect = open();

        assertEquals(View.GONE, connect.findViewById(R.id.viewpager_connect).getVisibility());
        ImageView barcode = connect.findViewById(R.id.fragment_connect).findViewById(R.id.img_barcode);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        // The barcode text is the adapter address with its colons removed, wrapped in -BTMAC and
        // -, so AA:BB:CC:DD:EE:FF gives -BTMACAABBCCDDEEFF-.
        assertEquals("-BTMACAABBCCDDEEFF-", RingHost.barcode(barcode));
    }

    @Test
    public void noAdapterAddress_skipsThePairingBarcode_andBarcode2ShowsError() throws Exception {
        new RingHost();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("11:22:33:44:55:66")));
        // RingHost's FrameworkBluetooth answers with the adapter's address, so null also reaches
        // the app's address lookup through the service.
        shadowOf(adapter).setAddress(null);
        ConnectDeviceActivity connect = open();
        assertNull(((ImageView) connect.findViewById(R.id.fragment_connect).findViewById(R.id.img_barcode)).getDrawable());

        // commitNow swaps the fragment at once, so its image can be read on the next line without
        // idling.
        connect.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_connect, Barcode02Fragment.newInstance()).commitNow();
        assertEquals("ERROR", RingHost.barcode(connect.findViewById(R.id.fragment_connect).findViewById(R.id.img_barcode)));
    }

    @Test
    public void longPressRing_forgetsIt() {
        RingHost host = new RingHost();
        ConnectDeviceActivity connect = open();
        ListView rings = connect.findViewById(R.id.list_ring_scanner);
        // The long-click listener is called directly, with no row view; position 0 is the one
        // ring.
        rings.getOnItemLongClickListener().onItemLongClick(rings, null, 0, 0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The unbond runs through posted steps, and 2100 ms of looper time lets them finish before
        // the bond state is read.
        RingHost.idle(2100);
        assertEquals(BluetoothDevice.BOND_NONE, host.ring.getBondState());
    }

    @Test
    public void ringWedgeConnected_showsTheCheckDialog_andTappingItAnswersFinish() {
        RingHost host = new RingHost();
        ConnectDeviceActivity connect = open();
        RingHost.idle(500);
        // Index 0 holds only while the opening screen is the first to broadcast in this test's
        // application.
        assertEquals("action.REQUEST_RINGWEDGE_ALIVE", shadowOf(host.app).getBroadcastIntents().get(0).getAction());

        // This response is what brings up the check dialog.
        connect.sendBroadcast(new Intent("action.RESPONSE_RS5100_CONNECT_STATE"));
        RingHost.idle(10);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's content is a custom view, and its first child is the image that answers
        // when tapped.
        View image = ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        image.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(i -> "action.RESPONSE_RINGWEDGE_FINISH".equals(i.getAction())));
    }

    @Test
    public void backWhileNotConnected_needsASecondPressToClose() {
        new RingHost();
        ConnectDeviceActivity connect = open();
        // The first press only arms the close, and the screen stays; the second press finishes it.
        connect.onBackPressed();
        assertFalse(connect.isFinishing());
        connect.onBackPressed();
        assertTrue(connect.isFinishing());
    }
}
