/*
 * A horizontal compound view that pairs a RadioButton with a text label whose background can be
 * tinted red, green or blue. Each constructor inflates the layout, reads XML attributes where
 * given, then applies them to the label. Check changes on the inner radio go to one registered
 * listener. mIsChecked is kept apart from the radio and changes only through setCheckedState and
 * setNormalState.
 */
package ex.dev.tool.ringcontrol.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.R;

public class ColorRadioButton extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private RadioButton mColorRadioButton;
    private TextView mTextRadioButton;

    private View view;
    private String mStrColor;
    /**
     * Holds one of the LED_COLOR_* codes; the default 0 means a named button with no colorType
     * attribute gets a red label.
     */
    private int mBackgroundColorID = 0;
    private int mTextColor;

    // UI
    public static final int LED_COLOR_RED       = 0;
    public static final int LED_COLOR_GREEN     = 1;
    public static final int LED_COLOR_BLUE      = 2;
    public static final int LED_COLOR_NONE      = 3;

    /**
     * Follows only setCheckedState and setNormalState, not direct taps on the inner radio.
     */
    private boolean mIsChecked;
    private OnCheckedChangeListner mOnCheckedChangeListener;

    /**
     * A button created in code skips attribute parsing, so mStrColor is null, bindView does
     * nothing, and setColorRadio must be called to label it.
     */
    public ColorRadioButton(Context context) {
        super(context);
        init(context);
        bindView();
    }

    public ColorRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        parseAttributes(context, attrs);
        bindView();
    }

    public ColorRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        parseAttributes(context, attrs);
        bindView();
    }

    @TargetApi(21)
    public ColorRadioButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        parseAttributes(context, attrs);
        bindView();
    }

    /**
     * Must run before parseAttributes and bindView, because setColorRadio writes into the views
     * found here.
     */
    private void init(Context context) {
        view = inflate(context, R.layout.my_color_radiobutton, this);
        setOrientation(HORIZONTAL);

        mColorRadioButton = view.findViewById(R.id.colorRadio);
        mTextRadioButton = view.findViewById(R.id.radioText);

        mColorRadioButton.setOnCheckedChangeListener(this);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in the finally block, so it is released even if a read
        // throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorRadioButton, 0, 0);
        context.getResources();

        try {
            mStrColor = a.getString(R.styleable.ColorRadioButton_colorName);
            mBackgroundColorID = a.getInteger(R.styleable.ColorRadioButton_colorType, 0);
            // The text color falls back to R.color.Black when nameTextColor is absent.
            mTextColor = a.getColor(R.styleable.ColorRadioButton_nameTextColor, getResources().getColor(R.color.Black));
        } finally {
            a.recycle();
        }
    }

    /**
     * The XML values are applied only when colorName is non-empty; otherwise the label keeps its
     * layout defaults.
     */
    private void bindView() {
        if (mStrColor != null && !mStrColor.isEmpty())
            setColorRadio(mStrColor, mBackgroundColorID, mTextColor);
    }

    /**
     * For example, colorID 2 gives a Blue background, while 3 sets only the title and text color.
     */
    public void setColorRadio(String title, int colorID, int textColor) {
        mTextRadioButton.setText(title);
        switch (colorID) {
            case LED_COLOR_RED :
                mTextRadioButton.setBackgroundColor(getResources().getColor(R.color.Red));
                break;
            case LED_COLOR_GREEN:
                mTextRadioButton.setBackgroundColor(getResources().getColor(R.color.Green));
                break;
            case LED_COLOR_BLUE:
                mTextRadioButton.setBackgroundColor(getResources().getColor(R.color.Blue));
                break;
            default :
                break;
        }
        mTextRadioButton.setTextColor(textColor);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (mOnCheckedChangeListener != null)
            mOnCheckedChangeListener.onCheckedChanged(isChecked);
    }

    public interface OnCheckedChangeListner {
        void onCheckedChanged(boolean isChecked);
    }

    public void setOnCheckedChangeListner(OnCheckedChangeListner listener) {
        mOnCheckedChangeListener = listener;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * setChecked fires onCheckedChanged when the state changes, and mIsChecked is updated only
     * afterwards, so during that callback it still holds the old value.
     */
    public void setCheckedState() {
        mColorRadioButton.setChecked(true);
        mIsChecked = true;
    }

    public void setNormalState() {
        mColorRadioButton.setChecked(false);
        mIsChecked = false;
    }
}
