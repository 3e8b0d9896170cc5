/*
 * Starts the special barcode screen directly and walks its two lists: choosing a category fills
 * the settings list, and choosing a setting hides the lists and shows a ViewPager of barcode
 * pages, one per option, until the home button brings the lists back. The tests read each CODE_128
 * image through RingHost.barcode and compare the scanned text. They also check that the terminator
 * spinner and the pager stay in step, and that the inverse barcode is the normal one with colours
 * flipped.
 */
package ex.dev.tool.ringcontrol.menu.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingHost;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen behind the special barcode password gate (which refuses here, see DetailInfoActivityTest),
 * started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SpecialBarcodeActivityTest {

    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /** A Spinner reports a new selection once, after layout, as on Android. */
    @BeforeClass
    public static void realSpinner() {
        System.setProperty(REAL_SPINNER, "true");
    }

    @AfterClass
    public static void shadowSpinner() {
        // Clearing the property returns later test classes in the same JVM to the shadow spinner
        // behaviour.
        System.clearProperty(REAL_SPINNER);
    }

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly built screen and its
     * two lists from these initialisers.
     */
    private final SpecialBarcodeActivity screen = Robolectric.buildActivity(SpecialBarcodeActivity.class).setup().get();
    private final ListView categories = screen.findViewById(R.id.list_category);
    private final ListView settings = screen.findViewById(R.id.list_setting);

    @Test
    public void everySettingOfEveryCategoryOpensItsBarcodes_andHomeGoesBackToTheLists() {
        // One entry per category giving how many settings it lists: 30 settings over eight
        // categories.
        int[] counts = {7, 2, 11, 4, 3, 1, 1, 1};
        assertEquals(counts.length, categories.getCount());
        for (int c = 0; c < counts.length; c++) {
            shadowOf(categories).performItemClick(c);
            assertEquals(counts[c], settings.getCount());
            for (int s = 0; s < counts[c]; s++) {
                String setting = (String) settings.getItemAtPosition(s);
                shadowOf(settings).performItemClick(s);
                RingHost.idle(10);
                assertEquals(setting, ((TextView) screen.findViewById(R.id.text_category_title)).getText().toString());
                assertEquals(View.GONE, screen.findViewById(R.id.linear_category).getVisibility());
                Spinner options = screen.findViewById(R.id.spinner_terminator);
                // Only some settings show a terminator spinner; where one exists its entries and
                // the pager's pages must match in number, with the setting name as the assertion
                // message.
                if (options != null) {
                    ViewPager pager = screen.findViewById(R.id.viewpager_barcode);
                    assertEquals(setting, pager.getAdapter().getCount(), options.getCount());
                }

                shadowOf(screen).clickMenuItem(android.R.id.home);
                assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_category).getVisibility());
                assertEquals(View.GONE, screen.findViewById(R.id.fragment_barcode).getVisibility());
            }
        }
    }

    @Test
    public void normalSetting_pagesThroughItsOptionsBarcodes() throws Exception {
        ViewPager pager = open(0, "Beep volume level");
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((ViewGroup) screen.findViewById(R.id.linear_barcode_indicator)).getChildCount());
        String[] options = {"Mute", "Low", "Middle", "High"};
        for (int k = 0; k < options.length; k++) {
            pager.setCurrentItem(k);
            RingHost.idle(500);
            // Page k carries option k's code, so k = 2, Middle, reads *{SYSBEPVOL02}*; idling 500
            // ms first lets the pager settle on that page.
            assertEquals("*{SYSBEPVOL0" + k + "}*", read(page(pager, options[k])));
        }
    }

    @Test
    public void autoScan_secondPageBarcodeFollowsTheIntervalPicked() throws Exception {
        ViewPager pager = open(2, "Automatic scan");
        assertEquals("*{SCAAUT###00}*", read(page(pager, "Disable")));
        View enable = page(pager, "Enable");
        assertEquals("*{SCAAUT###01}*", read(enable));

        Spinner interval = enable.findViewById(R.id.spinner_interval);
        assertEquals(39, interval.getCount());
        // Position 2 of the 39 intervals is labelled 1.00 sec, and the Enable page's interval
        // image then encodes INT03.
        interval.setSelection(2);
        RingHost.idle(100);
        assertEquals("1.00 sec", interval.getSelectedItem());
        assertEquals("*{SCAAUTINT03}*", read(enable, R.id.img_barcode_interval));
    }

    @Test
    public void terminator_spinnerAndPagesMoveTogether() throws Exception {
        ViewPager pager = open(3, "Barcode terminator");
        Spinner spinner = screen.findViewById(R.id.spinner_terminator);
        String[] terminators = screen.getResources().getStringArray(R.array.terminator_array);
        assertEquals(terminators.length, pager.getAdapter().getCount());

        spinner.setSelection(4);
        RingHost.idle(500);
        // The spinner drives the pager, position 4 showing DATTER###04, and moving the pager to 2
        // drives the spinner back.
        assertEquals(4, pager.getCurrentItem());
        assertEquals("*{DATTER###04}*", read(page(pager, terminators[4])));

        pager.setCurrentItem(2);
        RingHost.idle(500);
        assertEquals(terminators[2], spinner.getSelectedItem());
    }

    @Test
    public void longContent_isDrawnWhole_inTheNormalAndTheInverseBarcode() throws Exception {
        String text = "*{SCAINVMOD00}* and *{SYSSAVLOG01}*";
        Bitmap normal = new ZxingBarcode().createZxingBarcode(text);
        ImageView image = new ImageView(screen);
        image.setImageBitmap(normal);
        assertEquals(text, RingHost.barcode(image));

        // The inverse barcode shows the same bars, white on black, between 20 black rows.
        Bitmap inverse = new ZxingBarcode().createZxingInverseBarcode(text);
        int width = normal.getWidth();
        assertEquals(width, inverse.getWidth());
        // Both buffers cover 100 rows: rows 0 to 99 of the normal image and rows 20 to 119 of the
        // inverse one, past its top black border; getPixels throws if either bitmap is too short.
        int[] bars = new int[width * 100];
        int[] shown = new int[width * 100];
        normal.getPixels(bars, 0, width, 0, 0, width, 100);
        inverse.getPixels(shown, 0, width, 0, 20, width, 100);
        // Flipping every bit also flips alpha, so the OR restores it: opaque black 0xFF000000
        // becomes 0xFFFFFFFF and opaque white becomes black.
        for (int i = 0; i < bars.length; i++) bars[i] = ~bars[i] | 0xFF000000;
        assertArrayEquals(bars, shown);
    }

    /** Picks the category, then the setting by its title, and returns the barcode pages. */
    private ViewPager open(int category, String setting) {
        shadowOf(categories).performItemClick(category);
        for (int s = 0; s < settings.getCount(); s++) {
            // The setting is matched by its title, not its position, so callers name it as the
            // list shows it.
            if (setting.equals(settings.getItemAtPosition(s))) shadowOf(settings).performItemClick(s);
        }
        RingHost.idle(100);
        return screen.findViewById(R.id.viewpager_barcode);
    }

    /** The page the pager holds for the option of that name. */
    private static View page(ViewPager pager, String option) {
        // Only pages the ViewPager holds as children are searched, which by default are the
        // current page and its neighbours, so callers move the pager to an option before looking
        // it up.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (option.equals(((TextView) page.findViewById(R.id.text_barcode_title)).getText().toString())) return page;
        }
        // An option with no page held fails the test with its name.
        throw new AssertionError("no page " + option);
    }

    private static String read(View page) throws Exception {
        return read(page, R.id.img_barcode);
    }

    /** What a scanner reads from the CODE_128 image shown. */
    private static String read(View page, int image) throws Exception {
        return RingHost.barcode(page.findViewById(image));
    }
}
