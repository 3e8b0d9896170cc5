package ex.dev.tool.ringcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here (README): launches SplashActivity as Android
 * would, prints each screen and the pairing barcode's text, taps the bonded ring and prints the home screen. Not one of the tests:
 * run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        new RingHost();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("== " + splash.getClass().getSimpleName() + " ==\n" + RingHost.screen(splash));
        RingHost.idle(2200);

        ConnectDeviceActivity connect = RingHost.follow(splash, ConnectDeviceActivity.class);
        ViewPager pager = connect.findViewById(R.id.viewpager_connect);
        pager.setCurrentItem(1);
        RingHost.idle(100);
        System.out.println("== " + connect.getClass().getSimpleName() + " ==\n" + RingHost.screen(connect)
                + "pairing barcode: " + RingHost.barcode(connect.findViewById(R.id.img_barcode)) + "\n");

        ListView rings = connect.findViewById(R.id.list_ring_scanner);
        shadowOf(rings).performItemClick(0);
        RingHost.idle(1500);
        RingControlActivity home = RingHost.follow(connect, RingControlActivity.class);
        RingHost.idle(500);
        RingHost.until(() -> RingHost.screen(home).contains(RingHost.RING_NAME));
        System.out.println("== " + home.getClass().getSimpleName() + " ==\n" + RingHost.screen(home));
    }
}
