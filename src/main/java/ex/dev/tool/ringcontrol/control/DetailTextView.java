/*
 * A horizontal row with a title label and a value label. The title comes only from the detailTitle
 * attribute at construction time. The value is set afterwards through setInfoText.
 */
package ex.dev.tool.ringcontrol.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.R;

public class DetailTextView extends LinearLayout {
    private View mView;
    private TextView mTitleText;
    private TextView mInfoText;
    private String title;

    /**
     * Created in code, the title stays null, and TextView shows a null text as empty.
     */
    public DetailTextView(Context context) {
        super(context);
        init(context);
        bindView();
    }

    public DetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        parseAttributes(context, attrs);
        bindView();
    }

    public DetailTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        parseAttributes(context, attrs);
        bindView();
    }

    @TargetApi(21)
    public DetailTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        parseAttributes(context, attrs);
        bindView();
    }

    /**
     * Must run before bindView, which writes to mTitleText.
     */
    private void init(Context context) {
        mView = inflate(context, R.layout.layout_detail_textview, this);
        setOrientation(HORIZONTAL);

        mTitleText = mView.findViewById(R.id.text_title);
        mInfoText = mView.findViewById(R.id.text_info);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // The TypedArray is recycled in the finally block even if the read throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DetailTextView, 0, 0);

        try {
            title = a.getString(R.styleable.DetailTextView_detailTitle);
        } finally {
            a.recycle();
        }
    }

    private void bindView() {
        mTitleText.setText(title);
    }

    /**
     * Changes only the value label; the title set at construction stays.
     */
    public void setInfoText(String info) {
        mInfoText.setText(info);
    }
}
