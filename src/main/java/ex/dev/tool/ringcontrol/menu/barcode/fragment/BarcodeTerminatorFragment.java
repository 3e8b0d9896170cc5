/*
 * Shows one category's barcodes in a ViewPager together with a bubble dot indicator and a spinner,
 * and keeps all three on the same index. The mode in the arguments chooses the spinner labels.
 * Terminator and delay-decoding labels come from string-array resources, and trigger-timeout
 * labels "1s" to "10s" are generated. Picking a spinner entry and swiping a page both go through
 * mPageChangeListener.onPageSelected, which moves the indicator, spinner and pager to that
 * position. Spinner entry i is therefore shown against barcode item i.
 */
package ex.dev.tool.ringcontrol.menu.barcode.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.shuhart.bubblepagerindicator.BubblePageIndicator;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.menu.barcode.SpecialBarcodeData;
import ex.dev.tool.ringcontrol.menu.barcode.SpecialBarcodeItem;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

import java.util.ArrayList;

public class BarcodeTerminatorFragment extends Fragment {

    private final String TAG = "BarcodeTerminatorFragment";

    /**
     * Number of trigger-timeout labels generated, one per whole second from 1 to 10.
     */
    private final static int TRIGGER_TIMEOUT_COUNT = 10;

    private Spinner mSpinnerTerminator;

    private TextView mTextTitle;
    private BubblePageIndicator mDotView;

    private ArrayList<SpecialBarcodeItem> mBarcodeList;
    private TerminatorPagerAdapter mPagerAdapter;

    private ViewPager mViewPager;

    private ArrayList<ImageView> mIndicatorList = new ArrayList<>();
    private String[] mSpinnerArray;

    public BarcodeTerminatorFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_terminator, container, false);

        mTextTitle = view.findViewById(R.id.text_category_title);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mTextTitle.setText(bundle.getString("category"));
            mBarcodeList = bundle.getParcelableArrayList("barcodes");
            // Any other mode value only logs an error and leaves mSpinnerArray unset.
            int idenType = bundle.getInt("idenType");
            switch (idenType) {
                case SpecialBarcodeData.TERMINATOR:
                    mSpinnerArray = getResources().getStringArray(R.array.terminator_array);
                    break;
                case SpecialBarcodeData.TRIGGER_TIMEOUT:
                    mSpinnerArray = getTriggerSpinnerArray();
                    break;
                case SpecialBarcodeData.DELAY_DECODING:
                    mSpinnerArray = getResources().getStringArray(R.array.delay_decoding_array);
                    break;
                default:
                    Log.e(TAG, "Error : " + bundle.getInt("type"));
            }
        }

        mDotView = view.findViewById(R.id.indicatorView);

        mSpinnerTerminator = view.findViewById(R.id.spinner_terminator);
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mSpinnerArray);
        mSpinnerTerminator.setAdapter(spinnerAdapter);
        mSpinnerTerminator.setSelection(0);
        mSpinnerTerminator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Routing the spinner through the page listener means both inputs share one update
                // path; the calls made back into the spinner and pager pass the index they already
                // hold.
                mPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mViewPager = view.findViewById(R.id.viewpager_barcode);
        mPagerAdapter = new TerminatorPagerAdapter();
        mPagerAdapter.setSpecialBarcodeList(mBarcodeList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        // This runs after the adapter is set so the indicator is bound to a pager that already has
        // its pages.
        addIndicator();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The labels are dropped with the view and chosen again from the arguments on the next
        // onCreateView.
        if (mSpinnerArray != null)
            mSpinnerArray = null;

        if (mIndicatorList != null)
            mIndicatorList.clear();

        super.onDestroyView();
    }

    private void addIndicator() {
        // Binds the bubble indicator to the pager, then sets the library's surface and rising
        // counts.
        mDotView.setViewPager(mViewPager);
        mDotView.setOnSurfaceCount(5);
        mDotView.setRisingCount(1);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {

            // Updates the indicator, spinner and pager in turn so that whichever one started the
            // change, all three end on index i.
            mDotView.setCurrentItem(i);
            mSpinnerTerminator.setSelection(i);
            mViewPager.setCurrentItem(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Makes one page per barcode item and inflates a fresh view for each page it is asked for.
     */
    public class TerminatorPagerAdapter extends PagerAdapter {

        private ArrayList<SpecialBarcodeItem> mList;

        public void setSpecialBarcodeList(ArrayList<SpecialBarcodeItem> list) {
            mList = list;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int i) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_fragment_terminator_barcode, null);

            TextView mTextBarcodeTitle = view.findViewById(R.id.text_barcode_title);
            ImageView mImgBarocde = view.findViewById(R.id.img_barcode);

            mTextBarcodeTitle.setText(mList.get(i).getOptionName());

            // Each page renders the item's barcode data as an image.
            mImgBarocde.setImageBitmap(new ZxingBarcode().createZxingBarcode(mList.get(i).getBarcodeData()));

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Label i is i + 1 seconds, so index 0 is "1s" and index 9 is "10s".
     */
    private String[] getTriggerSpinnerArray() {
        String[] triggerTimeoutArray = new String[TRIGGER_TIMEOUT_COUNT];

        for (int counter = 0; counter < TRIGGER_TIMEOUT_COUNT; counter++) {
            triggerTimeoutArray[counter] = String.format("%ds", counter + 1);
        }

        return triggerTimeoutArray;
    }
}
