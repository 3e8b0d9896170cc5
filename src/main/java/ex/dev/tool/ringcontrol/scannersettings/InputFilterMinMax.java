/*
 * Accepts an edit only if the field's current text with the typed text appended parses as an int
 * between the two bounds.
 */
package ex.dev.tool.ringcontrol.scannersettings;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {
	private int min;
	private int max;

	public InputFilterMinMax(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public InputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			// The new text is appended to the whole current text: with "1" present and "5" typed,
			// 15 is tested. Returning null keeps the edit, returning "" drops it, and text that
			// won't parse is dropped too.
			int input = Integer.parseInt(dest.toString() + source.toString());
			if (isInRange(min, max, input))
				return null;
		} catch (Exception nfe) {
		}
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// The bounds may be given in either order, and both ends count as inside.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}
