/*
 * Robolectric tests for the home screen with the ring connected. The screens share a static
 * Dispatcher that outlives each test, so setUp takes a snapshot of its running calls, and settle
 * waits until none of the calls this test started is still running. home() creates RingHost only
 * when a test has not already done so, which lets a test set up the ring first; it then connects,
 * shows the screen and settles. ringLog reads back the commands the ring handled by taking over
 * the ring's handler. Tests cover battery refresh, disconnect and reconnect, back, beep volume,
 * find-my-device, batch, the welcome flow, settings and the handheld trigger switch.
 */
package ex.dev.tool.ringcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewpager.widget.ViewPager;

import device.sdk.KeyManager;
import ex.dev.sdk.ring.RingManager;
import ex.dev.tool.ringcontrol.bluetooth.BaseBluetoothActivity;
import ex.dev.tool.ringcontrol.bluetooth.dispatcher.Dispatcher;
import ex.dev.tool.ringcontrol.dialog.DialogFindMyDevice;
import ex.dev.tool.ringcontrol.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RingControlActivityTest {
    private Collection<?> mStaleCalls;
    private RingHost mHost;

    @Before
    public void setUp() throws Exception {
        // These are calls left running in the shared Dispatcher by earlier tests; settle ignores
        // them.
        mStaleCalls = runningCalls();
    }

    /** The calls running in the screens' shared Dispatcher, which outlives a test. */
    private static Collection<?> runningCalls() throws Exception {
        // With no Dispatcher yet, no screen has run, so the snapshot is empty.
        if (BaseBluetoothActivity.mDispatcher == null) return new ArrayList<>();
        // runningAsyncCalls is private, so it is read by reflection; copying it into a new list
        // keeps the snapshot fixed while calls end.
        Field running = Dispatcher.class.getDeclaredField("runningAsyncCalls");
        running.setAccessible(true);
        return new ArrayList<>((Collection<?>) running.get(BaseBluetoothActivity.mDispatcher));
    }

    /** Idles the main looper until done, for up to 5 s (ring calls run on io threads). */
    private static void until(BooleanSupplier done) throws Exception {
        // Unlike RingHost.until, each round moves the looper clock 10 ms and fails after 5 s of
        // real time.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            RingHost.idle(10);
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The short sleep gives the io threads time to post their answers before the next
            // round.
            Thread.sleep(5);
        }
    }

    /** Until the ring calls of this test have answered. */
    private void settle() throws Exception {
        until(() -> {
            try {
                // This holds once every call still running was already running at setUp; an empty
                // running set always passes.
                return mStaleCalls.containsAll(runningCalls());
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a reflection failure is
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    /** The home screen with the ring connected. */
    private RingControlActivity home() throws Exception {
        // Tests that set up the ring before the screen opens create mHost themselves, and home()
        // reuses it.
        if (mHost == null) mHost = new RingHost();
        RingControlActivity home = mHost.connectedScreen(RingControlActivity.class).get();
        settle();
        return home;
    }

    private RingManager ring() {
        return RingManager.getInstance(mHost.app);
    }

    /** The commands the ring handled, read from its log (the ring then reports to the test only). */
    private String ringLog() {
        StringBuilder log = new StringBuilder();
        ring().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 10 carries the log bytes, and other messages are dropped; after this
                // call the app's own handler no longer gets the ring's messages.
                if (msg.what == 10) log.append(new String((byte[]) msg.obj));
            }
        });
        ring().requestLogData();
        // The handler runs on the main looper, so the looper is idled before the collected text is
        // read.
        RingHost.idle(10);
        return log.toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void status_showsTheRing_andRefreshReadsTheBatteryAgain() throws Exception {
        RingControlActivity home = home();
        String screen = RingHost.screen(home);
        // Visible texts come in view order: the name, the battery label and value, the battery
        // type, refresh, the state and the disconnect button.
        assertTrue(screen, screen.contains("PM5-0001\nBattery\n80%\nStandard battery\nRefresh\nConnected\nDisconnect\n"));
        // Without the handheld manufacturer, the trigger key row is not shown.
        assertFalse(screen, screen.contains(home.getString(R.string.home_menu_trigger_key_activation)));

        // The log ends with requestLogData, so split yields one more piece than there are battery
        // reads; only the difference is compared, so 2 pieces before and 3 after is one new read.
        int reads = ringLog().split("getSysBatteryStatus").length;
        home.findViewById(R.id.btn_battery_refresh).performClick();
        settle();
        assertEquals(reads + 1, ringLog().split("getSysBatteryStatus").length);
    }

    @Test
    public void disconnect_showsReconnect_andReconnectConnectsAgain() throws Exception {
        RingControlActivity home = home();
        home.findViewById(R.id.btn_disconnect).performClick();
        settle();
        // 4 is the ring's state after the disconnect, and 3 after the reconnect.
        assertEquals(4, ring().getState());
        assertTrue(RingHost.screen(home).contains("Disconnected. Tap to reconnect.\nReconnect\n"));

        home.findViewById(R.id.btn_reconnect).performClick();
        // The reconnect completes on other threads, so the state is polled before settling.
        until(() -> ring().getState() == 3);
        settle();
        assertTrue(RingHost.screen(home).contains("Connected\nDisconnect\n"));
    }

    @Test
    public void back_asksToClose_andOkClosesTheApp() throws Exception {
        RingControlActivity home = home();
        home.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals("Do you want to close this application?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RingHost.idle(10);
        assertTrue(home.isFinishing());
    }

    @Test
    public void beepVolume_readsTheRing_andSendsThePick() throws Exception {
        RingControlActivity home = home();
        // Volume 2 set on the ring shows as Medium when the dialog opens.
        ring().setBeepVolume(2);
        home.findViewById(R.id.relative_volume).performClick();
        settle();
        ListView choices = latestDialog().getListView();
        assertEquals("Medium", choices.getItemAtPosition(choices.getCheckedItemPosition()));

        // Row 3 of the list sends volume 0 to the ring.
        shadowOf(choices).performItemClick(3);
        settle();
        assertEquals(0, ring().getBeepVolume());
    }

    @Test
    public void findMyDevice_showsTheBell_whileTheRingBlinksAndBeeps() throws Exception {
        RingControlActivity home = home();
        home.findViewById(R.id.btn_find_mydevice).performClick();
        DialogFindMyDevice bell = RingHost.follow(home, DialogFindMyDevice.class);
        View image = bell.findViewById(R.id.find_device_imgview);
        // The bell image spins while the dialog is up.
        assertTrue(shadowOf(image).getAnimations().get(0) instanceof RotateAnimation);
        settle();
        String log = ringLog();
        // The ring gets the LED on, three beep commands and the LED off, as one unbroken run in
        // its log.
        assertTrue(log, log.contains("setLEDOn 1 true\nsetBeepOn 0 1\nsetBeepOn 2 1\nsetBeepOn 4 1\nsetLEDOn 1 false\n"));
    }

    @Test
    public void batchRow_startsTheJob_andSendingNothingSaysSo() throws Exception {
        mHost = new RingHost();
        // Batch mode is set before home() opens the screen, which is why mHost is built here
        // first.
        ring().setBatchMode(1);
        RingControlActivity home = home();
        assertTrue(RingHost.screen(home).contains("Start batch mode"));

        home.findViewById(R.id.relative_batch).performClick();
        settle();
        assertTrue(RingHost.screen(home).contains("Send batch data"));
        // The second tap sends the batch; with nothing stored, the app answers with a toast.
        home.findViewById(R.id.relative_batch).performClick();
        settle();
        assertEquals("There is no batch data.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcome_afterTheFirstConnect_syncsTheClock_findsTheRing_thenChecksForUpdates() throws Exception {
        mHost = new RingHost();
        // Connecting through the ring list starts home with the welcome extra, as
        // ConnectDeviceActivityTest checks.
        ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class).setup().get();
        ((ViewPager) connect.findViewById(R.id.viewpager_connect)).setCurrentItem(1);
        RingHost.idle(100);
        shadowOf((ListView) connect.findViewById(R.id.list_ring_scanner)).performItemClick(0);
        RingHost.idle(1100);
        RingControlActivity home = RingHost.follow(connect, RingControlActivity.class);
        // with location off, the update check's first step says so
        shadowOf((LocationManager) mHost.app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // Location is turned off before the welcome steps run, so their last step, the update
        // check, finds it off.
        settle();

        // The welcome opens the find-my-device bell.
        assertEquals(DialogFindMyDevice.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        String log = ringLog();
        // The clock is set before the bell's final LED-off reaches the ring.
        assertTrue(log, log.indexOf("setLEDOn 1 false") > log.indexOf("set SysDateTime"));
        // The welcome runs once: it clears this preference.
        assertFalse(PreferenceUtil.getInstance(mHost.app).getBooleanPreference("PREFERENCE_NEED_WELCOME"));
        assertEquals(home.getString(R.string.not_active_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settings_askTheAdminPassword_andRefuseEmptyAndWrongEntries() throws Exception {
        RingControlActivity home = home();
        // A RoboMenu lets the options menu be built and inspected without an action bar.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // On the home screen only settings is visible; status indication, special barcode and
        // about are hidden.
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
        assertFalse(menu.findItem(R.id.menu_status_indication).isVisible());
        assertFalse(menu.findItem(R.id.menu_special_barcode).isVisible());
        assertFalse(menu.findItem(R.id.menu_about).isVisible());

        shadowOf(home).clickMenuItem(R.id.action_settings);
        RingHost.idle(10);
        AlertDialog dialog = latestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty password only brings a toast; the dialog stays.
        assertEquals("Input the password", ShadowToast.getTextOfLatestToast());
        EditText password = dialog.findViewById(R.id.editPassword);
        password.setText("admin");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void settings_whileDisconnected_areRefused() throws Exception {
        RingControlActivity home = home();
        home.findViewById(R.id.btn_disconnect).performClick();
        settle();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // Settings need a connected ring, so while disconnected only a toast is shown.
        assertEquals("Cannot use setting menu", ShadowToast.getTextOfLatestToast());
    }

    /**
     * RingApplication sets the handheld's flag from Build.MANUFACTURER as it is created, so the
     * application is created lazily, after the manufacturer is set.
     */
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Test
    public void triggerSwitch_onTheHandheld_remapsItsScanKeys() throws Exception {
        // This is set before home() creates RingHost, whose first use of the application creates
        // it, so the application sees this manufacturer.
        ShadowBuild.setManufacturer("POINTMOBILE");
        RingControlActivity home = home();
        assertTrue(RingHost.screen(home).contains(home.getString(R.string.home_menu_trigger_key_activation)));
        SwitchCompat trigger = home.findViewById(R.id.switch_trigger_active);
        // On the handheld the switch starts on.
        assertTrue(trigger.isChecked());

        trigger.performClick();
        // Turning the switch off maps the first hijacked key to NoAction, and turning it on again
        // restores LEFT_SCAN.
        assertEquals("NoAction", new KeyManager().getAllHiJackData()[0].getConvertSymbol());
        trigger.performClick();
        assertEquals("LEFT_SCAN", new KeyManager().getAllHiJackData()[0].getConvertSymbol());
    }
}
