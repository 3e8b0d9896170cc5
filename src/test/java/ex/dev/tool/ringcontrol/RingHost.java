package ex.dev.tool.ringcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.service.RingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part that Android would do, and no more: Bluetooth on, one bonded ring, the
 * permissions granted, and RingService created with its binder handed to bindService.
 */
public final class RingHost {
    public static final String RING_ADDRESS = "00:19:01:12:34:56";
    public static final String RING_NAME = "PM5-0001";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothDevice ring;
    public final RingService service;

    public RingHost() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ring = adapter.getRemoteDevice(RING_ADDRESS);
        shadowOf(ring).setName(RING_NAME);
        shadowOf(ring).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ring));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        service = Robolectric.buildService(RingService.class).create().get();
        Intent bind = new Intent(app, RingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingService.class),
                service.onBind(bind));
    }

    /** Lets time pass on the main looper. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs what is due on the main looper, without moving its clock, until done holds or 5 s have
     * passed: the ring calls run on RxJava's io threads and answer on the main looper.
     */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts and shows the activity that the given one started last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(from.getClass().getSimpleName() + " did not start " + type.getSimpleName() + ": " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Starts the activity, connects the ring as the user would have done, and shows it. */
    public <T extends Activity> ActivityController<T> connectedScreen(Class<T> type) {
        ex.dev.sdk.ring.RingManager.getInstance(app).connect(ring);
        idle(100);
        return Robolectric.buildActivity(type).setup();
    }

    /** The texts a person sees on the screen, one line a view. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        dump(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void dump(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
