/*
 * Shows one category's barcodes as swipeable pages, one per item, with a row of dots marking the
 * current page. onCreateView reads the title and items from the fragment arguments, builds the
 * dots, then hands the same list to the adapter, which renders each item's barcode data as an
 * image. When a page is selected, the listener recolours the dots held in mIndicatorList so only
 * the one at that position looks selected.
 */
package ex.dev.tool.ringcontrol.menu.barcode.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.menu.barcode.SpecialBarcodeItem;
import ex.dev.tool.ringcontrol.util.ZxingBarcode;

import java.util.ArrayList;

public class BarcodeNormalFragment extends Fragment {

    private LinearLayout mLinearIndicator;

    private TextView mTextTitle;
    private ArrayList<SpecialBarcodeItem> mBarcodeList;
    private NormalPagerAdapter mNormalAdapter;

    private ViewPager mViewPager;
    /**
     * Holds one dot per page, in page order; it stays empty when there is only one item, so the
     * page listener then has nothing to update.
     */
    private ArrayList<ImageView> mIndicatorList = new ArrayList<>();

    public BarcodeNormalFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_normal, container, false);

        mTextTitle = view.findViewById(R.id.text_category_title);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mTextTitle.setText(bundle.getString("category"));
            mBarcodeList = bundle.getParcelableArrayList("barcodes");
        }

        mViewPager = view.findViewById(R.id.viewpager_barcode);
        mLinearIndicator = view.findViewById(R.id.linear_barcode_indicator);
        // This must run after mBarcodeList is read and the dot container is found, since it sizes
        // the dots from the list and adds them to that container.
        addIndicator();

        mNormalAdapter = new NormalPagerAdapter();
        // The adapter keeps a reference to this same list rather than a copy.
        mNormalAdapter.setSpecialBarcodeList(mBarcodeList);
        mViewPager.setAdapter(mNormalAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The fragment instance outlives its view, so clearing stops the next onCreateView from
        // adding new dots after stale ones.
        if (mIndicatorList != null)
            mIndicatorList.clear();
        super.onDestroyView();
    }

    private void addIndicator() {

        // A list of zero or one item gets no dots, since there is nothing to swipe between.
        if (mBarcodeList != null && mBarcodeList.size() <= 1)
            return;

        int indicatorSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                26, getResources().getDisplayMetrics());

        for (int counter = 0; counter < mBarcodeList.size(); counter++) {
            ImageView indicatorDot = new ImageView(getContext());
            // The first dot starts selected to match the pager's first page.
            indicatorDot.setImageResource(counter == 0 ? R.drawable.selected_dot : R.drawable.default_dot);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            indicatorDot.setLayoutParams(lp);

            mIndicatorList.add(indicatorDot);

            mLinearIndicator.addView(indicatorDot);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // For example, with three dots and page 2 selected, dots 0 and 1 get the default image
            // and dot 2 gets the selected one.
            for (int counter = 0; counter < mIndicatorList.size(); counter++) {
                if (counter == i)
                    mIndicatorList.get(counter).setImageResource(R.drawable.selected_dot);
                else
                    mIndicatorList.get(counter).setImageResource(R.drawable.default_dot);
            }

            // When the event comes from the pager itself, i is already its current page.
            mViewPager.setCurrentItem(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    public class NormalPagerAdapter extends PagerAdapter {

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

            // Only the item whose data equals this string, ignoring case, is drawn with the
            // inverse renderer; every other item uses the normal one.
            if (mList.get(i).getBarcodeData().equalsIgnoreCase("*{SCAINVMOD00}*")) {    //Inverse image
                mImgBarocde.setImageBitmap(new ZxingBarcode().createZxingInverseBarcode(
                        mList.get(i).getBarcodeData()));
            } else {
                Bitmap bitmap = new ZxingBarcode().createZxingBarcode(mList.get(i).getBarcodeData());
                mImgBarocde.setImageBitmap(bitmap);
            }

            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // The page count comes from the list passed in through setSpecialBarcodeList, so that
            // list must be set before the adapter is attached.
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
}
