package ex.dev.tool.ringcontrol.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the connect screen, in the order of the given list (ConnectDeviceActivity puts the
 * pairing fragment at 0 and the connect fragment at 1). The list is kept by reference.
 */
public class ConnectPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragmentList;

    /**
     * The one-argument FragmentPagerAdapter constructor resumes the page next to the shown one
     * too, so the connect fragment builds its list while the pairing page is in front.
     */
    public ConnectPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm);
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
