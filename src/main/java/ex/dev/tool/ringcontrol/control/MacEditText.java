/*
 * A single-line edit box for one two-hex-digit group of a MAC address. Its filter rejects any edit
 * whose result would not be one or two hex digits. When the result is exactly two hex digits, it
 * passes the view id and that text to a listener, for example so the caller can move focus to the
 * next box.
 */
package ex.dev.tool.ringcontrol.control;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.util.DebugUtil;

public class MacEditText extends AppCompatEditText {
    private OnMacEditorFinish mOnMacEditorFinishListener;

    public MacEditText(Context context) {
        super(context);

        init(context);
    }

    public MacEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MacEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public void setMacEditorFinishListener(OnMacEditorFinish listener) {
        mOnMacEditorFinishListener = listener;
    }

    private void init(Context context) {
        // Padding values are raw pixels.
        setPadding(15, 5, 15, 5);
        setMaxLines(1);
        // CAP_CHARACTERS only hints the keyboard; the filter still accepts lowercase hex.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // setFilters replaces any filters set before, such as an XML maxLength.
        setFilters(new InputFilter[]{new MacAddressFilter()});
        setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_mac));
    }

    public class MacAddressFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Deletions have end equal to start and skip all checks, so clearing the box is always
            // allowed.
            if (end > start) {
                String destTxt = dest.toString();
                // Builds the text as it would be after the edit: with dest "A", dstart = dend = 1
                // and source "b", the result is "Ab".
                String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);

                DebugUtil.Log("MACEdit", "destText: " + destTxt + ", resultText : " + resultingTxt);

                // "Ab" matches two hex digits and notifies the listener, "A" is accepted silently,
                // and "AbC" or "G" is rejected.
                if (!resultingTxt.matches ("([0-9a-fA-F][0-9a-fA-F])")) {
                    if (resultingTxt.matches ("([0-9a-fA-F])")){
                    } else {
                        // Returning an empty string discards the inserted text.
                        return "";
                    }
                } else {
                    // The filter runs before the text changes, so getText still holds the old
                    // content here; that is why resultingTxt is passed on.
                    if (mOnMacEditorFinishListener != null)
                        mOnMacEditorFinishListener.onNextFocus(getId(), resultingTxt);
                }
            }

            // Returning null keeps the source text as typed.
            return null;
        }
    }

    public interface OnMacEditorFinish {
        void onNextFocus(int id, String nextText);
    }
}
