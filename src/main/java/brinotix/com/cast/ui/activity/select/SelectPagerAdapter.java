package brinotix.com.cast.ui.activity.select;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.vicastnes.R;

import brinotix.com.cast.MaterialSettings;
import brinotix.com.cast.optional.Optional;

/**
 * Represents a paging adapter for the sections of the application: All, Favourite, Recent.
 */
final class SelectPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    /**
     * Holds each position's fragment from when instantiateItem stores it until destroyItem removes it. Positions not held
     * read as absent in fragmentAt.
     */
    private SparseArray<RomListFragment> fragments = new SparseArray<>();

    SelectPagerAdapter(final Context context, final FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * With no context, the title is empty.
     */
    private CharSequence tabTitle(final int resId) {
        if (context != null) {
            return context.getString(resId);
        }
        return "";
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Positions run All, Recent, Favourite. This order must match getItem and the count of 3 from getCount.
        switch (position) {
            case 0:
                return tabTitle(R.string.tab_all_title);
            case 1:
                return tabTitle(R.string.tab_recent_title);
            case 2:
                return tabTitle(R.string.tab_favourite_title);
        }
        throw new IllegalStateException("Should never happen exception.");
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The cast expects a RomListFragment, the only type getItem returns.
        final RomListFragment fragment = (RomListFragment) super.instantiateItem(container, position);
        this.fragments.put(position, fragment);
        return fragment;
    }

    Optional<RomListFragment> fragmentAt(int position) {
        return Optional.ofNullable(fragments.get(position));
    }

    @Override
    public RomListFragment getItem(final int position) {
        switch (position) {
            case 0:
                return RomListFragment.newInstance(RomListFragment.RomFilter.All);
            case 1:
                return RomListFragment.newInstance(RomListFragment.RomFilter.Recent);
            case 2:
                return RomListFragment.newInstance(RomListFragment.RomFilter.Favorite);
        }
        throw new IllegalStateException("Should never happen exception.");
    }

    /**
     * Updates the view mode for each item in the view pager.
     * @param newMode the layout mode to apply
     */
    void applyViewMode(MaterialSettings.LayoutMode newMode) {
        // Keys are positions and may have gaps, so iteration goes by index through keyAt. Only
        // fragments currently held get the new mode.
        for (int pos = 0; pos < fragments.size(); pos++) {
            final int key = fragments.keyAt(pos);
            final RomListFragment fragment = fragments.get(key);
            fragment.applyViewMode(newMode);
        }
    }

    // ---------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return 3;
    }
}
