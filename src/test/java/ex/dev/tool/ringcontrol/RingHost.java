package ex.dev.tool.ringcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.IBluetooth;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import ex.dev.tool.ringcontrol.service.RingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.EnumSet;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Does the host's part that Android would do, and no more: Bluetooth on with the framework's
 * Bluetooth service, one bonded ring, the permissions granted, external storage mounted, and RingService created with its binder handed
 * to bindService.
 */
public final class RingHost {
    public static final String RING_ADDRESS = "00:19:01:12:34:56";
    public static final String RING_NAME = "PM5-0001";
    /** This handheld's own Bluetooth address. */
    public static final String HOST_ADDRESS = "A0:B1:C2:D3:E4:F5";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothDevice ring;
    public final RingService service;

    public RingHost() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress(HOST_ADDRESS);
        ReflectionHelpers.setField(adapter, "mService", new FrameworkBluetooth());
        ring = adapter.getRemoteDevice(RING_ADDRESS);
        shadowOf(ring).setName(RING_NAME);
        shadowOf(ring).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(ring).setCreatedBond(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(ring));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage already holds the app's folder: Robolectric's media provider refuses the
        // registration (by _data) that the app makes when it creates the folder itself.
        folder();
        service = Robolectric.buildService(RingService.class).create().get();
        Intent bind = new Intent(app, RingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingService.class),
                service.onBind(bind));
    }

    /**
     * The adapter's Bluetooth service as the handheld's framework (API 30) has it: getAddress()
     * with no argument answers the adapter's address. Robolectric leaves the service unset.
     */
    public static class FrameworkBluetooth extends IBluetooth.Default {
        public String getAddress() {
            return BluetoothAdapter.getDefaultAdapter().getAddress();
        }
    }

    /** What a scanner reads from the CODE_128 barcode that the image shows. */
    public static String barcode(ImageView image) throws NotFoundException {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.CODE_128)))
                .getText();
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

    /**
     * Lets time pass on the main looper, 50 ms a step, until done holds, while the ring's calls
     * run on their own threads; fails after the given real time.
     */
    public static void until(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(50);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The symbology sections of RingControl.json, one for each symbology the app sends. */
    private static final String[] SYMBOLOGIES = {"code39", "ean8", "ean13", "gs1_128", "gs1_databar_omnidir",
            "gs1_databar_limited", "gs1_databar_expanded", "interleaved2of5", "upc_a", "upc_e", "code93", "aztec",
            "datamatrix", "codabar", "qr", "code11", "code128", "composite", "maxicode", "micro_pdf417", "pdf417",
            "straight2of5_iata", "codablock_a", "codablock_f", "msi", "tlc39", "trioptic", "matrix2of5", "telepen",
            "isbt", "straight2of5_industrial", "coupon_code", "hanxin", "dotcode", "digimarc", "china_post",
            "korea_post", "two_d_postal"};

    /** <external storage>/RingControl, where the app keeps its config and firmware files. */
    public static File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "RingControl");
        folder.mkdirs();
        return folder;
    }

    /**
     * Writes RingControl.json as the app reads it, one tab-indented line a value: revision 7, the
     * given lines of the "ringcontrol" section, beeper volume 1, sleep timeout 600 with prefix
     * "<", every symbology off with max length 20, and Bluetooth power class 1.
     */
    public static File writeConfig(String... ringcontrol) throws IOException {
        StringBuilder json = new StringBuilder("{\n\t\"revision\": 7,\n\t\"ringcontrol\": {\n\t\t");
        json.append(String.join(",\n\t\t", ringcontrol));
        json.append("\n\t},\n\t\"notification\": {\n\t\t\"beeper_enable\": 1,\n\t\t\"beeper_volume\": 1\n\t},");
        json.append("\n\t\"system\": {\n\t\t\"sleep_timeout\": 600,\n\t\t\"prefix\": \"<\"\n\t},\n\t\"symbologies\": {");
        for (int i = 0; i < SYMBOLOGIES.length; i++) {
            json.append(i == 0 ? "" : ",").append("\n\t\t\"").append(SYMBOLOGIES[i])
                    .append("\": {\"id\": \"x\", \"enable\": 0, \"max\": 20}");
        }
        json.append("\n\t},\n\t\"bluetooth\": {\n\t\t\"bt_class\": 1\n\t}\n}\n");
        File file = new File(folder(), "RingControl.json");
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Writes a firmware file (.rfu): a zip holding a small file under each given name. */
    public static File writeRfu(String name, String... images) throws IOException {
        File file = new File(folder(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String image : images) {
                zip.putNextEntry(new ZipEntry(image));
                zip.write(new byte[256]);
                zip.closeEntry();
            }
        }
        return file;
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

    /** The texts a person sees in the dialog, one line a view. */
    public static String screen(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        dump(dialog.getWindow().getDecorView(), out);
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
