/*
 * Keeps its own list of ColorRadioButton children and enforces single selection by hand. The base
 * RadioGroup tracks only RadioButton children, and these are LinearLayouts. When a child's inner
 * radio turns on, the group checks that child by id, clears every other one, and then reports the
 * id to the listener. Uncheck events are ignored.
 */
package ex.dev.tool.ringcontrol.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import ex.dev.tool.ringcontrol.util.DebugUtil;

import java.util.ArrayList;

public class ColorRadioGroup extends RadioGroup {
    private final String TAG = "ColorParentRadioGroup";

    private ArrayList<ColorRadioButton> mColorRadiobuttons;
    private OnRadioGroupChangedListener mOnRadioGroupChangedListener;

    public ColorRadioGroup(Context context) {
        super(context);

        mColorRadiobuttons = new ArrayList<>();
    }

    public ColorRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        mColorRadiobuttons = new ArrayList<>();
    }

    public void setOnRadioGroupChangeListener(OnRadioGroupChangedListener listener) {
        mOnRadioGroupChangedListener = listener;
    }

    /**
     * Every child, including those inflated from XML, passes through here, and the cast throws
     * ClassCastException for any view that is not a ColorRadioButton.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        DebugUtil.Log(TAG, "addView child = " + child);

        final ColorRadioButton colorRadioButton = (ColorRadioButton) child;
        mColorRadiobuttons.add(colorRadioButton);

        colorRadioButton.setOnCheckedChangeListner(new ColorRadioButton.OnCheckedChangeListner() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                DebugUtil.Log(TAG, "checkId : " + colorRadioButton.getId() + ", isChecked : " + isChecked);
                // The id is read when the event fires, so an id assigned after the view was added
                // still counts.
                setChecked(colorRadioButton.getId(), isChecked);
            }
        });

        super.addView(child, index, params);
    }

    /**
     * Buttons are matched by id: if several share one, for example all View.NO_ID, all of them
     * become checked together.
     */
    private void setChecked(int checkId, boolean isChecked) {

        if (isChecked) {
            for (ColorRadioButton colorRadioButton : mColorRadiobuttons) {
                if (checkId == colorRadioButton.getId())
                    colorRadioButton.setCheckedState();
                else
                    colorRadioButton.setNormalState();
            }

            // A listener is expected to be set by now, since it is invoked here without a check.
            mOnRadioGroupChangedListener.onColorRadioButtonSelected(checkId);
        }
    }

    public interface OnRadioGroupChangedListener {
        void onColorRadioButtonSelected(int checkedId);
    }
}
