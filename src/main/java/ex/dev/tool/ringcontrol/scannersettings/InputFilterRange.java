/*
 * Accepts an insertion only if the character code of its first inserted character lies between the
 * two bounds.
 */
package ex.dev.tool.ringcontrol.scannersettings;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterRange implements InputFilter {
	private int min;
	private int max;

	public InputFilterRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			// Only the first inserted character is checked. An empty insertion throws here and
			// falls through to "".
			char input = source.charAt(start);
			if (isInRange(min, max, input))
				return null;
		} catch (Exception nfe) {
		}
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}
