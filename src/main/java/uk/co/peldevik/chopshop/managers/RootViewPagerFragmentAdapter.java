/*
 * Supplies four root pages to a ViewPager, in the order Menu, Racing, Home and Camera, along with
 * each page's title and bottom-tab view. getItem creates a fragment only when the pager needs one.
 * instantiateItem records the tag the fragment manager assigned, so that callers can find the live
 * fragment later through getItemTagAt.
 */
package uk.co.peldevik.chopshop.managers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import uk.co.peldevik.chopshop.R;
import uk.co.peldevik.chopshop.fragments.CameraFragment;
import uk.co.peldevik.chopshop.fragments.HomeFragment;
import uk.co.peldevik.chopshop.fragments.MenuFragment;
import uk.co.peldevik.chopshop.fragments.RacingFragment;

public class RootViewPagerFragmentAdapter extends FragmentPagerAdapter {

    /**
     * This count must match the cases in getItem, getPageTitle and getTabView; any position
     * outside 0 to 3 gets null or a placeholder title.
     */
    private static final int ITEM_COUNT = 4;

    private Context mContext;

    /**
     * instantiateItem fills these entries, and each one stays null until its page has been
     * instantiated at least once.
     */
    private String[] positionTags = new String[ITEM_COUNT];

    public RootViewPagerFragmentAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MenuFragment();
            case 1:
                return new RacingFragment();
            case 2:
                return new HomeFragment();
            case 3:
                return new CameraFragment();
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The superclass may return an existing fragment found by its tag rather than a new one
        // from getItem, so the tag is recorded on every call.
        positionTags[position] = fragment.getTag();
        return fragment;
    }

    /**
     * Returns null for a page that has not been instantiated yet; a position outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getItemTagAt(int position) {
        if (positionTags[position] != null) {
            return positionTags[position];
        }

        return null;
    }

    @Override
    public int getCount() {
        return ITEM_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Menu";
            case 1:
                return "Racing";
            case 2:
                return "Home";
            case 3:
                return "Camera";
            default:
                return "TODO";
        }
    }

    public View getTabView (int position) {
        int layout = 0;

        switch (position) {
            case 0:
                layout = R.layout.bottom_tab_menu;
                break;
            case 1:
                layout = R.layout.bottom_tab_racing;
                break;
            case 2:
                layout = R.layout.bottom_tab_home;
                break;
            case 3:
                layout = R.layout.bottom_tab_camera;
                break;
            default:
                return null;
        }

        // The view is inflated with no parent, so the layout's root parameters take effect only
        // once the caller attaches it.
        return LayoutInflater.from(mContext).inflate(layout, null);
    }
}
