/*
 * Supplies spinner rows from a fixed string array, recycling row views and tinting each row's text
 * enabled or disabled by a shared flag.
 */
package ex.dev.tool.ringcontrol.scannersettings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ex.dev.tool.ringcontrol.R;

public class SpinnerAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mList;
    /**
     * Applied to each row's TextView as it is bound, so a change only shows on rows bound
     * afterwards.
     */
    private boolean mIsEnable = true;

    public SpinnerAdapter(Context context, String[] list) {
        this.mContext = context;
        this.mList = list;
    }

    public void setSpinnerEnable(boolean isEnable) {
        mIsEnable = isEnable;
    }

    @Override
    public int getCount() {
        return mList.length;
    }

    @Override
    public Object getItem(int i) {
        return mList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled row view is reused when given, and a new one is inflated only when it is
        // null.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_spinner, viewGroup, false);
        }

        int position = i;
        // A position past the array end is logged and shows the first entry instead of throwing,
        // so an empty array still fails at mList[0].
        if (mList.length <= i) {
            Log.e("SpinnerAdapter", "ArrayIndexOutofBoundsException length : " + mList.length + ", position : " + i);
            position = 0;
        }
        TextView tv = view.findViewById(R.id.textSpinner);
        tv.setText(mList[position]);
        tv.setEnabled(mIsEnable);
        return view;
    }
}
