/*
 * Lets the user browse special barcode settings by category and then opens a barcode fragment for
 * the chosen setting. The left list shows the categories and the right list shows the setting
 * names of the selected category; both adapters read the shared mCategoryList. Tapping a setting
 * looks up the identifier with a matching title, hides the lists and shows one of three fragments
 * chosen by identifier type. Category, barcodes and type are passed to that fragment in a Bundle.
 * While the activity is visible the window brightness is forced to full, and it is restored in
 * onStop.
 */
package ex.dev.tool.ringcontrol.menu.barcode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ex.dev.tool.ringcontrol.R;
import ex.dev.tool.ringcontrol.bluetooth.BaseActivity;
import ex.dev.tool.ringcontrol.menu.barcode.fragment.BarcodeAutoScanFragment;
import ex.dev.tool.ringcontrol.menu.barcode.fragment.BarcodeNormalFragment;
import ex.dev.tool.ringcontrol.menu.barcode.fragment.BarcodeTerminatorFragment;

import java.util.ArrayList;

public class SpecialBarcodeActivity extends BaseActivity {

    private FragmentManager mFragmentManager;
    /**
     * Rebuilt for every fragment swap, because a transaction can be committed only once.
     */
    private FragmentTransaction mFragmentTransaction;

    private Context mContext;

    /**
     * The window's own attributes object; the brightness methods change it and then reapply it to
     * the window.
     */
    private WindowManager.LayoutParams mParams;
    /**
     * Brightness saved before it is forced to full, so onStop can put it back.
     */
    private float mBrightness;

    private ListView mListCategory;
    private ListView mListSetting;

    private CategoryAdapter mCategoryAdapter;
    private SettingAdapter mSettingAdapter;

    /**
     * Identifiers searched by title when a setting is tapped; replaced in onCreate by the data
     * from SpecialBarcodeData.
     */
    private ArrayList<SpecialBarcodeData.SpecialBarcodeIdentifier> mSpecialBarcodeList = new ArrayList<>();

    private LinearLayout mLinearCategory;
    private final int FRAGMENT_HOME = 0;
    private final int FRAGMENT_NORMAL = 1;
    private final int FRAGMENT_AUTOSCAN_CENTERWINDOW = 2;
    private final int FRAGMENT_TERMINATOR_TRIGGER_DELAY = 3;
    /**
     * Which view is showing: FRAGMENT_HOME means the two lists; any other value names the fragment
     * type shown in fragment_barcode.
     */
    private int mFragmentNo = FRAGMENT_HOME;

    private ArrayList<SpecialCategoryItem> mCategoryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_special_barcode);
        // Loaded before initView, since every setting tap searches this list.
        mSpecialBarcodeList = SpecialBarcodeData.getInstance(this).getSpecialBarcodeData();
        // 현재 밝기 설정을 저장한다.
        mParams = getWindow().getAttributes();
        setCustomActionBar(true);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each return to the foreground, so brightness goes back to full after onStop has
        // restored it.
        setMaxScreenBrightness();
    }

    @Override
    protected void onStop() {
        super.onStop();
        setDefaultScreenBrightness();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        int id = mItem.getItemId();

        if(id == android.R.id.home) {
            // From a fragment, the home button returns to the category lists instead of leaving
            // the activity. The fragment itself is only hidden, not removed.
            if(mFragmentNo == FRAGMENT_HOME) {
                onBackPressed();
            }
            else {
                replaceFragment(null);
            }
        }
        return super.onOptionsItemSelected(mItem);
    }

    private void setMaxScreenBrightness() {
        // 밝기를 최대로 설정한다.
        mBrightness = mParams.screenBrightness;
        // BRIGHTNESS_OVERRIDE_FULL is 1.0f. A saved value of -1 (BRIGHTNESS_OVERRIDE_NONE) makes
        // the window follow the system setting again once it is restored.
        mParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(mParams);
    }

    private void setDefaultScreenBrightness() {
        mParams.screenBrightness = mBrightness;
        getWindow().setAttributes(mParams);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    private void initView() {
        mContext = this;

        mFragmentManager = this.getSupportFragmentManager();

        mLinearCategory = findViewById(R.id.linear_category);

        mListCategory = findViewById(R.id.list_category);
        mListCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only one category is marked selected at a time, which CategoryAdapter uses to
                // highlight it.
                for(int i = 0; i < mCategoryList.size(); i++) {
                    // 모든 선택상태를 해제한다.
                    if(mCategoryList.get(i).isSelected()) {
                        mCategoryList.get(i).setSelected(false);
                    }
                }

                // 선택된 포지션은 선택상태로 한다.
                mCategoryList.get(position).setSelected(true);

                // 카테고리 리스트의 선택상태를 갱신한다.
                mCategoryAdapter.notifyDataSetChanged();

                // 카테고리에 속하는 세팅리스트로 갱신한다.
                mSettingAdapter.setCategoryPosition(position);
            }
        });
        mListSetting = findViewById(R.id.list_setting);
        mListSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The setting name doubles as the identifier title that replaceFragment searches
                // for.
                String name = (String) mSettingAdapter.getItem(position);
                replaceFragment(name);
            }
        });

        // Starts on the category lists with mFragmentNo at FRAGMENT_HOME.
        replaceFragment(null);

        // Must run before the adapters are built, because SettingAdapter(0) reads
        // mCategoryList.get(0) and CategoryAdapter reads the whole list.
        getCategoryList();

        mCategoryAdapter = new CategoryAdapter();
        mListCategory.setAdapter(mCategoryAdapter);

        mSettingAdapter = new SettingAdapter(0);
        mListSetting.setAdapter(mSettingAdapter);
    }

    /**
     * Linear, case-insensitive search where the first match wins; for example "abc" matches a
     * title "ABC". A null id or no match returns null.
     */
    private SpecialBarcodeData.SpecialBarcodeIdentifier getSpecialBarcodeIdentifier(String id) {

        if(id == null) {
            return null;
        }

        SpecialBarcodeData.SpecialBarcodeIdentifier identifier = null;
        for(SpecialBarcodeData.SpecialBarcodeIdentifier item : mSpecialBarcodeList) {
            if(id.equalsIgnoreCase(item.getTitle())) {
                identifier = item;
                break;
            }
        }
        return identifier;
    }

    private void replaceFragment(String category) {

        // Reset first so that the null path leaves the state at home; the other path then
        // overwrites it with the chosen fragment.
        mFragmentNo = FRAGMENT_HOME;

        if(category == null) {
            findViewById(R.id.fragment_barcode).setVisibility(View.GONE);
            mLinearCategory.setVisibility(View.VISIBLE);
        }
        else {
            SpecialBarcodeData.SpecialBarcodeIdentifier barcodeIdentifier = getSpecialBarcodeIdentifier(category);

            // The capacity of 1 is only an initial size; the Bundle grows to hold the three
            // entries added below.
            Bundle bundle = new Bundle(1);
            bundle.putString("category", category);
            // Requires that the category matches an identifier title, because the identifier is
            // dereferenced here.
            bundle.putParcelableArrayList("barcodes", barcodeIdentifier.getSpecialBarcodeItems());

            // identifier type: 0 = normal, 1 or 2 = auto scan / center window, others = terminator / trigger delay
            int idenType = barcodeIdentifier.getType();
            if(idenType == SpecialBarcodeData.NORMAL) {
                mFragmentNo = FRAGMENT_NORMAL;
            }
            else if(idenType == SpecialBarcodeData.AUTO_SCAN | idenType == SpecialBarcodeData.CENTER_WINDOW) {
                mFragmentNo = FRAGMENT_AUTOSCAN_CENTERWINDOW;
            }
            else {
                mFragmentNo = FRAGMENT_TERMINATOR_TRIGGER_DELAY;
            }

            bundle.putInt("idenType", idenType);

            // Each case shows the fragment container and hides the lists. commitAllowingStateLoss
            // lets the swap happen even after state is saved, but a later restore may then not
            // include it.
            switch(mFragmentNo) {
                case FRAGMENT_NORMAL :
                    findViewById(R.id.fragment_barcode).setVisibility(View.VISIBLE);
                    mLinearCategory.setVisibility(View.GONE);

                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    BarcodeNormalFragment barcodeNormalFragment = new BarcodeNormalFragment();
                    barcodeNormalFragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.fragment_barcode, barcodeNormalFragment).commitAllowingStateLoss();
                    break;

                case FRAGMENT_AUTOSCAN_CENTERWINDOW :
                    findViewById(R.id.fragment_barcode).setVisibility(View.VISIBLE);
                    mLinearCategory.setVisibility(View.GONE);

                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    BarcodeAutoScanFragment barcodeAutoScanFragment = new BarcodeAutoScanFragment();
                    barcodeAutoScanFragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.fragment_barcode, barcodeAutoScanFragment).commitAllowingStateLoss();
                    break;

                case FRAGMENT_TERMINATOR_TRIGGER_DELAY :
                    findViewById(R.id.fragment_barcode).setVisibility(View.VISIBLE);
                    mLinearCategory.setVisibility(View.GONE);

                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    BarcodeTerminatorFragment barcodeTerminatorFragment = new BarcodeTerminatorFragment();
                    barcodeTerminatorFragment.setArguments(bundle);
                    mFragmentTransaction.replace(R.id.fragment_barcode, barcodeTerminatorFragment).commitAllowingStateLoss();
                    break;
            }
        }
    }

    /**
     * Splits the setting array into eight categories in order, taking 7, 2, 11, 4, 3, 1, 1 and 1
     * entries, which is 30 in all. For example, category 2 gets settings 9 to 19. Both arrays must
     * have at least 8 and 30 entries respectively, and extra entries are ignored.
     */
    private void getCategoryList() {
        mCategoryList = new ArrayList<>();

        String[] categoryStringArray = getResources().getStringArray(R.array.special_barcode_category_array);
        String[] settingStringArray = getResources().getStringArray(R.array.special_barcode_setting_array);

        int i;

        ArrayList<String> settingList = new ArrayList<>();
        i = 0;
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);

        SpecialCategoryItem categoryItem = new SpecialCategoryItem(categoryStringArray[0], settingList);
        // Only the first category starts selected, which matches SettingAdapter being created for
        // position 0.
        categoryItem.setSelected(true);
        mCategoryList.add(categoryItem);

        settingList = new ArrayList<>();
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        categoryItem = new SpecialCategoryItem(categoryStringArray[1], settingList);
        mCategoryList.add(categoryItem);

        settingList = new ArrayList<>();
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        categoryItem = new SpecialCategoryItem(categoryStringArray[2], settingList);
        mCategoryList.add(categoryItem);

        settingList = new ArrayList<>();
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        categoryItem = new SpecialCategoryItem(categoryStringArray[3], settingList);
        mCategoryList.add(categoryItem);

        settingList = new ArrayList<>();
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        settingList.add(settingStringArray[i++]);
        categoryItem = new SpecialCategoryItem(categoryStringArray[4], settingList);
        mCategoryList.add(categoryItem);

        settingList = new ArrayList<>();
        settingList.add(settingStringArray[i++]);
        categoryItem = new SpecialCategoryItem(categoryStringArray[5], settingList);
        mCategoryList.add(categoryItem);

        settingList = new ArrayList<>();
        settingList.add(settingStringArray[i++]);
        categoryItem = new SpecialCategoryItem(categoryStringArray[6], settingList);
        mCategoryList.add(categoryItem);

        settingList = new ArrayList<>();
        settingList.add(settingStringArray[i++]);
        categoryItem = new SpecialCategoryItem(categoryStringArray[7], settingList);
        mCategoryList.add(categoryItem);
    }

    /**
     * Shows the setting names of one category; setCategoryPosition switches the category and
     * refreshes the right list.
     */
    private class SettingAdapter extends BaseAdapter {

        private SpecialCategoryItem mCategoryItem;

        public SettingAdapter(int categoryPosition) {
            mCategoryItem = mCategoryList.get(categoryPosition);
        }

        public void setCategoryPosition(int position) {
            mCategoryItem = mCategoryList.get(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mCategoryItem.getSettingNameList().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns a String, which the setting click listener casts.
            return mCategoryItem.getSettingNameList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, so the text must be set on every call.
            View v = convertView;
            if(v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
            }
            TextView text = v.findViewById(R.id.textCategory);
            text.setText(mCategoryItem.getSettingNameList().get(position));

            return v;
        }
    }

    /**
     * Reads mCategoryList directly, so notifyDataSetChanged after the selection flags change is
     * enough to repaint the highlight.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if(v == null) {
                v = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
            }
            TextView text = v.findViewById(R.id.textCategory);
            text.setText(mCategoryList.get(position).getCategoryName());

            // The selected category gets col_e0e0e0 and every other category gets LightBlue.
            if(mCategoryList.get(position).isSelected()) {
                v.setBackgroundColor(getResources().getColor(R.color.col_e0e0e0));
            }
            else {
                v.setBackgroundColor(getResources().getColor(R.color.LightBlue));
            }
            return v;
        }
    }

    /**
     * One category's name, its setting names and whether it is highlighted; isSelected starts
     * false.
     */
    private static class SpecialCategoryItem {

        private String categoryName;
        private ArrayList<String> settingNameList = new ArrayList<>();
        private boolean isSelected = false;

        public SpecialCategoryItem(String categoryName, ArrayList<String> settingNameList) {
            this.categoryName = categoryName;
            // Keeps the caller's list reference as given; getCategoryList builds a new list for
            // each category.
            this.settingNameList = settingNameList;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public ArrayList<String> getSettingNameList() {
            return settingNameList;
        }

        public void setSettingNameList(ArrayList<String> settingNameList) {
            this.settingNameList = settingNameList;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
