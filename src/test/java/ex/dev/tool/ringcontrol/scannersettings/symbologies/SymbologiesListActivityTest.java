/*
 * Opens the symbology list on a connected ring, where each RecyclerView row shows one symbology
 * with an enable switch and expands to show its options. Values are set through RingManager before
 * opening or through pressed switches and check boxes afterwards; the tests then wait for the
 * per-symbology success toast and read the setting back from the ring. Other cases cover back
 * sending an expanded row, an ID typed in one row staying out of another, CODE39's first check
 * index, and the Trioptic switch refusing while CODE39's Code 32 is on.
 */
package ex.dev.tool.ringcontrol.scannersettings.symbologies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ex.dev.sdk.ring.RingManager;
import ex.dev.sdk.ring.SymbologyValue;
import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.RingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 22: the symbology list read from the ring; a row's switch sends at once, an expanded row's
 * edits are sent when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SymbologiesListActivityTest {
    /**
     * Symbology ids passed to RingManager; in the list CODE39 is row 0, EAN8 row 1 and Trioptic
     * row 26.
     */
    private static final int CODE39 = 7, EAN8 = 11, TRIOPTIC = 27;

    private final RingHost host = new RingHost();
    private final RingManager ring = RingManager.getInstance(host.app);
    private SymbologiesListActivity symbologies;
    private RecyclerView list;

    private void open() {
        symbologies = host.connectedScreen(SymbologiesListActivity.class).get();
        list = symbologies.findViewById(R.id.symbol_listview);
        // The adapter stays empty until the list has been read from the ring.
        RingHost.until(() -> list.getAdapter().getItemCount() > 0);
        RingHost.idle(100);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // scrolled there and idled first.
        list.scrollToPosition(position);
        RingHost.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches the switch or check box as a finger would (the app reacts only to presses). */
    private static void press(CompoundButton button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    private static EditText id(View row) {
        return row.findViewById(R.id.editID);
    }

    /**
     * Searches the row's views depth first for a child whose textItem reads the label and returns
     * that child's checkItem, or null if none matches.
     */
    private static CompoundButton check(View view, String label) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView text = group.getChildAt(i).findViewById(R.id.textItem);
                if (text != null && label.contentEquals(text.getText())) return group.getChildAt(i).findViewById(R.id.checkItem);
                CompoundButton found = check(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void untilToast(String text) {
        RingHost.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the whole value from the ring and writes it back with two fields changed, so the other
     * fields keep the ring's values.
     */
    private void setOnRing(int id, boolean enable, int code32) {
        SymbologyValue value = ring.getScanSymbologySetting(id);
        value.setEnable(enable);
        value.setCode32(code32);
        ring.setScanSymbologySetting(id, value);
    }

    @Test
    public void theListIsReadFromTheRing() {
        setOnRing(CODE39, false, 0);
        open();

        assertEquals(37, list.getAdapter().getItemCount());
        assertEquals("Code39", ((TextView) row(0).findViewById(R.id.text_symbol_name)).getText().toString());
        // Row 0 is CODE39, turned off on the ring before opening, while row 1 reads as on.
        assertFalse(((CompoundButton) row(0).findViewById(R.id.switchSymbologies)).isChecked());
        assertTrue(((CompoundButton) row(1).findViewById(R.id.switchSymbologies)).isChecked());
        assertEquals("2D Postal", ((TextView) row(36).findViewById(R.id.text_symbol_name)).getText().toString());
    }

    @Test
    public void aRowSwitchSendsAtOnce() {
        open();
        press(row(0).findViewById(R.id.switchSymbologies));

        untilToast("CODE39 : Success");
        // One press of row 0's switch must leave CODE39 disabled on the ring.
        assertFalse(ring.getScanSymbologySetting(CODE39).getEnable());
    }

    @Test
    public void anExpandedRowIsSentWhenItCloses() {
        open();
        row(1).findViewById(R.id.linear_symbol).performClick();
        RingHost.idle(100);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.childLinearLayout).getVisibility());

        press(check(row(1), "Send check character"));
        // The second tap on the header closes the row, and closing sends its edits.
        row(1).findViewById(R.id.linear_symbol).performClick();

        untilToast("EAN8 : Success");
        assertEquals(1, ring.getScanSymbologySetting(EAN8).getSend_check_char());
        assertEquals(View.GONE, row(1).findViewById(R.id.childLinearLayout).getVisibility());
    }

    @Test
    public void backSendsTheOpenRowAndCloses() {
        open();
        row(0).findViewById(R.id.linear_symbol).performClick();
        RingHost.idle(100);
        press(check(row(0), "Full ASCII"));

        // Back sends the row still open before the screen finishes.
        symbologies.onBackPressed();

        untilToast("CODE39 : Success");
        assertEquals(1, ring.getScanSymbologySetting(CODE39).getFull_ascii());
        RingHost.until(symbologies::isFinishing);
        assertTrue(symbologies.isFinishing());
    }

    @Test
    public void anIdTypedInARowChangesOnlyThatRow() {
        open();
        row(1).findViewById(R.id.linear_symbol).performClick();
        RingHost.idle(100);
        String ean8Id = id(row(1)).getText().toString();
        row(0).findViewById(R.id.linear_symbol).performClick();
        RingHost.idle(100);
        row(2).findViewById(R.id.linear_symbol).performClick();
        RingHost.idle(100);

        EditText ean13Id = id(row(2));
        ean13Id.requestFocus();
        ean13Id.setText("Z");
        // Reopening EAN8 after Z is typed into EAN13's ID must show the EAN8 ID read earlier.
        row(1).findViewById(R.id.linear_symbol).performClick();
        RingHost.idle(100);

        assertEquals(ean8Id, id(row(1)).getText().toString());
    }

    @Test
    public void theFirstCheckIndexIsTheFirstCheckBox() {
        SymbologiesIdentifier code39 = SymbologiesIdentifier.CODE39;
        assertEquals(SymbologiesIdentifier.IdentifierType.SEND_START_STOP_CHAR,
                code39.getIdentifiers()[code39.getCheck_index()]);
    }

    @Test
    public void triopticStaysOffWhileCode32IsOn() {
        setOnRing(CODE39, true, 1);
        open();
        CompoundButton trioptic = row(26).findViewById(R.id.switchSymbologies);
        // With CODE39's Code 32 set to 1 the Trioptic press is refused: a toast explains, the
        // switch stays off and the ring keeps Trioptic disabled.
        press(trioptic);
        RingHost.idle(100);

        assertEquals("Code 32 Pharmaceutical value of CODE39 is enabled.\nIt is impossible to change.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(trioptic.isChecked());
        assertFalse(ring.getScanSymbologySetting(TRIOPTIC).getEnable());
    }
}
