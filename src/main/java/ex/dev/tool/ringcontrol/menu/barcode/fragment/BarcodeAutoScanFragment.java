/*
 * Shows one category's setting barcodes as two swipeable pages, with two dots below marking the
 * current page. onCreateView reads the barcode items, title and mode from the fragment arguments.
 * The mode picks which pair of parallel lists is built: spinner labels and the barcode strings
 * they stand for. AUTO_SCAN builds interval values and CENTER_WINDOW builds tolerance values. Page
 * 0 draws the first barcode alone. Page 1 draws the second barcode plus a spinner whose selected
 * index picks the matching barcode string and redraws its image, while the page-change listener
 * keeps the dots in step with the ViewPager.
 */
package ex.dev.tool.ringcontrol.menu.barcode.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.menu.barcode.SpecialBarcodeData;
import ex.dev.tool.ringcontrol.menu.barcode.SpecialBarcodeItem;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

import java.util.ArrayList;

public class BarcodeAutoScanFragment extends Fragment {

    private TextView mTextTitle;

    private ViewPager mViewPager;
    private LinearLayout mLinearIndicator;
    private ImageView mIndicator_0, mIndicator_1;

    private AutoScanPagerAdapter mPagerAdapter;

    /**
     * Read by index only: page 0 uses item 0 and page 1 uses item 1, so the arguments must carry
     * at least two items.
     */
    private ArrayList<SpecialBarcodeItem> mBarcodeList;
    /**
     * Spinner labels, kept parallel to mEnableDetailBarcodeList: index i of both lists describes
     * the same setting, so both must have the same length and order.
     */
    private ArrayList<String> mEnableDetailList;
    private ArrayList<String> mEnableDetailBarcodeList;

    /**
     * Only chooses the subtitle on page 1; it keeps its default of true when the mode matches
     * neither case.
     */
    private boolean isAutoScan = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_autoscan, container, false);

        mTextTitle = view.findViewById(R.id.text_category_title);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mBarcodeList = bundle.getParcelableArrayList("barcodes");
            mTextTitle.setText(bundle.getString("category"));

            // Only the two listed modes build the detail lists; any other value leaves both lists
            // as they were.
            int scanMode = bundle.getInt("idenType");
            switch (scanMode) {
                case SpecialBarcodeData.AUTO_SCAN:
                    isAutoScan = true;
                    mEnableDetailList = getIntervalString();
                    mEnableDetailBarcodeList = getIntervalBarcodeString();
                    break;
                case SpecialBarcodeData.CENTER_WINDOW:
                    isAutoScan = false;
                    mEnableDetailList = getCenWinTolerString();
                    mEnableDetailBarcodeList = getCenWinTolerBarcodeString();
                    break;
                default:
            }
        }

        mViewPager = view.findViewById(R.id.viewpager_barcode);
        mLinearIndicator = view.findViewById(R.id.linear_barcode_indicator);
        // Dots are created with dot 0 selected, which matches the page the pager starts on.
        addIndicator();

        mPagerAdapter = new AutoScanPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The lists are cleared when the view goes away; the next onCreateView builds new ones
        // when arguments are present.
        if (mEnableDetailList != null)
            mEnableDetailList.clear();

        if (mEnableDetailBarcodeList != null)
            mEnableDetailBarcodeList.clear();

        super.onDestroyView();
    }

    private void addIndicator() {
        // Converts 26 dp to pixels for the current screen density, so a density of 2.0 gives 52 px
        // per dot.
        int indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                26, getResources().getDisplayMetrics());

        mIndicator_0 = new ImageView(getContext());
        mIndicator_0.setImageResource(R.drawable.selected_dot);

        // Both dots share this one LayoutParams object, so they always have the same size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
        mIndicator_0.setLayoutParams(lp);
        mLinearIndicator.addView(mIndicator_0);

        mIndicator_1 = new ImageView(getContext());
        mIndicator_1.setImageResource(R.drawable.default_dot);
        mIndicator_1.setLayoutParams(lp);
        mLinearIndicator.addView(mIndicator_1);
    }

    /**
     * Builds 39 labels starting at 0.50 sec in 0.25 s steps, so the last one is 0.50 + 38 × 0.25 =
     * 10.00 sec. String.format uses the default locale, so the decimal separator follows the
     * device language.
     */
    private ArrayList<String> getIntervalString() {
        ArrayList<String> list = new ArrayList<>();

        float setting = .5f;
        for (int counter = 0; counter < 39; counter++) {
            String dataString = String.format("%.2f sec", setting);
            list.add(dataString);

            setting += 0.25;    // 0.25씩 증가
        }

        return list;
    }

    /**
     * Numbers run from 01 to 39, offset by one from the list index: label index 0 ("0.50 sec")
     * pairs with 01, and index 38 ("10.00 sec") pairs with 39.
     */
    private ArrayList<String> getIntervalBarcodeString() {
        ArrayList<String> list = new ArrayList<>();

        for (int counter = 0; counter < 39; counter++) {
            String dataString = String.format("*{SCAAUTINT%02d}*", counter + 1);
            list.add(dataString);
        }

        return list;
    }

    /**
     * Builds 11 labels from 0 to 100 in steps of 10.
     */
    private ArrayList<String> getCenWinTolerString() {
        ArrayList<String> list = new ArrayList<>();
        for (int counter = 0; counter < 11; counter++) {
            String dataString = String.format("%d", (counter * 10));
            list.add(dataString);
        }

        return list;
    }

    /**
     * Unlike the interval list, numbers here start at 00, so index and number match: label "30" at
     * index 3 pairs with 03.
     */
    private ArrayList<String> getCenWinTolerBarcodeString() {
        ArrayList<String> list = new ArrayList<>();
        for (int counter = 0; counter < 11; counter++) {
            String dataString = String.format("*{SCACENTOR%02d}*", (counter));
            list.add(dataString);
        }

        return list;
    }

    /**
     * The pager has only pages 0 and 1, so the two branches cover every position it can report.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            if (i == 0) {
                mIndicator_0.setImageResource(R.drawable.selected_dot);
                mIndicator_1.setImageResource(R.drawable.default_dot);
            } else if (i == 1) {
                mIndicator_0.setImageResource(R.drawable.default_dot);
                mIndicator_1.setImageResource(R.drawable.selected_dot);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Has a fixed two pages; each call to instantiateItem inflates a fresh view, so no view is
     * reused between pages.
     */
    public class AutoScanPagerAdapter extends PagerAdapter {

        private int FRAGMENT_COUNT = 2;

        @Override
        public int getCount() {
            return FRAGMENT_COUNT;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int i) {
            // The view is inflated with no parent, so the root's layout_ attributes are not
            // applied; the container gives it default params when it is added.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_fragment_autoscan_barcode, null);

            TextView mTextBarcodeTitle = view.findViewById(R.id.text_barcode_title);
            ImageView mImgBarcode = view.findViewById(R.id.img_barcode);

            LinearLayout mLinearInterval = view.findViewById(R.id.linear_interval);
            ImageView mImgIntervalBarcode = view.findViewById(R.id.img_barcode_interval);

            TextView mTextTitle2 = view.findViewById(R.id.text_barcode_title2);
            Spinner mIntervalSpinner = view.findViewById(R.id.spinner_interval);

            if (i == 0) {   //Auto Scan Item
                mTextBarcodeTitle.setText(mBarcodeList.get(0).getOptionName());
                mImgBarcode.setImageBitmap(new ZxingBarcode().createZxingBarcode
                        (mBarcodeList.get(0).getBarcodeData()));
                // The spinner section is hidden on the first page so only the on/off barcode
                // shows.
                mLinearInterval.setVisibility(View.GONE);

            } else {        //Autoscan Interval Item
                mTextBarcodeTitle.setText(mBarcodeList.get(1).getOptionName());
                mImgBarcode.setImageBitmap(new ZxingBarcode().createZxingBarcode
                        (mBarcodeList.get(1).getBarcodeData()));
                mLinearInterval.setVisibility(View.VISIBLE);

                if (isAutoScan)
                    mTextTitle2.setText("Auto Scan Interval");
                else
                    mTextTitle2.setText("Center Window Tolerance");

                // The first image uses entry 0, which matches the spinner's starting selection set
                // just below.
                mImgIntervalBarcode.setImageBitmap(new ZxingBarcode().createZxingBarcode(mEnableDetailBarcodeList.get(0)));

                ArrayAdapter intervalAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, mEnableDetailList);
                mIntervalSpinner.setAdapter(intervalAdapter);
                mIntervalSpinner.setSelection(0);
                // The selected position indexes straight into the barcode-string list, which
                // relies on the two detail lists staying parallel.
                mIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        mImgIntervalBarcode.setImageBitmap(new ZxingBarcode().createZxingBarcode(
                                mEnableDetailBarcodeList.get(position)));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            // ViewPager needs the page added to the container, and the returned object is its key;
            // isViewFromObject matches them by identity.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removing the page view also drops its spinner and that spinner's listener.
            container.removeView((View) object);
        }
    }
}
