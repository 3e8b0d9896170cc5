/*
 * Checks the two ways the find dialog closes: by its OK button and by its own timer. Both must
 * finish it with RESULT_OK.
 */
package ex.dev.tool.ringcontrol.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import ex.dev.tool.ringcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFindMyDeviceTest {

    @Test
    public void ok_closesTheDialog() {
        DialogFindMyDevice dialog = Robolectric.buildActivity(DialogFindMyDevice.class).setup().get();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void closesByItself_afterItsTime() throws Exception {
        DialogFindMyDevice dialog = Robolectric.buildActivity(DialogFindMyDevice.class).setup().get();
        // The wait uses wall-clock sleeps of 10 ms rather than idling the looper, so the dialog's
        // timer must close it within 5 seconds on its own.
        long end = System.currentTimeMillis() + 5000;
        while (!dialog.isFinishing() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }
}
