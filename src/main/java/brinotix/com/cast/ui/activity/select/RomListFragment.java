/*
 * Shows one tab of the ROM picker: a RecyclerView filled by a FilterController that is chosen from
 * the RomFilter passed in through newInstance. onCreate reads the filter and builds the
 * controller. onStart starts the controller and listens for cover changes, and onStop undoes both.
 * Each change the controller reports runs queryCallback, which loads the matching ROMs, hands them
 * to the current adapter and shows the page's empty message when nothing matches. Switching
 * between grid and list swaps both the layout manager and the adapter and carries the shown items
 * over. Favorite taps go to the repository and item clicks go to SelectRomActivity.
 */
package brinotix.com.cast.ui.activity.select;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vicastnes.R;

import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

import brinotix.com.cast.App;
import brinotix.com.cast.MaterialSettings;
import brinotix.com.cast.covers.CoversProvider;
import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.romcache.RomRepository;
import brinotix.com.cast.ui.activity.select.adapter.ItemAdapter;
import brinotix.com.cast.ui.activity.select.adapter.RomRowAdapter;
import brinotix.com.cast.ui.activity.select.adapter.RomTileAdapter;
import brinotix.com.cast.ui.activity.select.filter.FilterController;

public final class RomListFragment extends Fragment {

    private static final String TAG = RomListFragment.class.getCanonicalName();
    private static final String PAGE_TYPE_KEY = TAG + ".PAGE_TYPE_KEY";
    /**
     * Redraws the rows when the covers provider reports a change. It is registered only between
     * onStart and onStop.
     */
    private final CoversProvider.ChangeListener changeListener = new CoversProvider.ChangeListener() {
        @Override
        public void onChanged() {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Subscribes to the controller's loadItems. For each emitted list it replaces the adapter's
     * items and shows the empty message only for an empty list. The controller calls it, and
     * reload and favorite toggles call it directly.
     */
    private final FilterController.FilterCallback queryCallback = new FilterController.FilterCallback() {
        @Override
        public void onChanged() {
            query.loadItems().subscribe(new Action1<List<RomEntity>>() {
                @Override
                public void call(List<RomEntity> roms) {
                    adapter.setItems(roms);
                    emptyView.setVisibility(roms.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });

        }
    };
    private RecyclerView recyclerView;
    private RomRepository repository;
    private CoversProvider coversProvider;
    private FilterController query;
    /**
     * Stays All until onCreate reads the page argument.
     */
    private RomFilter filter = RomFilter.All;
    private TextView emptyView;
    /**
     * Replaced by each grid or list switch. It is null until the first applyViewMode, a case that
     * currentRoms handles.
     */
    private ItemAdapter<?> adapter;

    /**
     * The favorite flag is set through setEnabled and stored through addEntry, which tells every
     * started tab. An unfavorited ROM drops out of the Favorite tab; other tabs keep the row.
     */
    private ItemAdapter.ItemListener createItemListener() {
        return new ItemAdapter.ItemListener() {
            @Override
            public void onFavoriteToggled(RomEntity romEntity, boolean isFavorite) {
                romEntity.setEnabled(isFavorite);
                App.getRomRepository().addEntry(romEntity);
                if (filter == RomFilter.Favorite) {
                    queryCallback.onChanged();
                }
            }

            // The host activity must be SelectRomActivity, or the cast below throws
            // ClassCastException.
            @Override
            public void onItemClicked(RomEntity romEntity) {
                ((SelectRomActivity) getActivity()).openRomFile(romEntity);
            }
        };
    }

    /**
     * Maps the page filter to its controller. Any unmatched value falls back to the All query, the
     * same fallback as the empty-text switch in onCreateView.
     */
    private FilterController createQuery() {
        switch (filter) {
            case All:
                return FilterController.createAll(repository, queryCallback);
            case Recent:
                return FilterController.createRecent(repository, queryCallback);
            case Favorite:
                return FilterController.createFavorites(repository, queryCallback);
            default:
                return FilterController.createAll(repository, queryCallback);
        }
    }

    /**
     * Gives the list held by whichever adapter is current, so a view-mode switch can hand it to
     * the new adapter. Before any adapter exists it gives an empty list.
     */
    private List<RomEntity> currentRoms() {
        return (adapter != null) ? adapter.getItems() : Collections.emptyList();
    }

    /**
     * Keeps the filter in the arguments bundle, so the framework can restore it when it recreates
     * the fragment; onCreate reads it back.
     */
    static RomListFragment newInstance(RomFilter type) {
        RomListFragment instance = new RomListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(PAGE_TYPE_KEY, type);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Items are read before the adapter field is replaced, because currentRoms reads from the
     * current adapter. The grid has two columns.
     */
    private void showGridView() {
        List<RomEntity> currentRoms = currentRoms();
        recyclerView.setLayoutManager(new SafeGridLayoutManager(getActivity(), 2));
        adapter = new RomTileAdapter(createItemListener());
        recyclerView.setAdapter(adapter);
        adapter.setItems(currentRoms);
    }

    /**
     * Same swap as showGridView, but with a one-column linear layout and the row adapter.
     */
    private void showListView() {
        List<RomEntity> currentRoms = currentRoms();
        recyclerView.setLayoutManager(new SafeLinearLayoutManager(getActivity()));
        adapter = new RomRowAdapter(createItemListener());
        recyclerView.setAdapter(adapter);
        adapter.setItems(currentRoms);
    }

    /**
     * Needs onCreate to have run first, because the controller is built there.
     */
    public void applyQuery(String query) {
        this.query.setQuery(query);
    }

    public RomFilter getFilter() {
        return filter;
    }

    /**
     * Re-runs the current query. SelectRomActivity calls it after the storage permission state
     * changes.
     */
    void reload() {
        queryCallback.onChanged();
    }

    void applyViewMode(MaterialSettings.LayoutMode mode) {
        if (mode == MaterialSettings.LayoutMode.Grid) {
            showGridView();
        } else {
            showListView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        repository = App.getRomRepository();
        coversProvider = App.getCoversProvider();
        // Without arguments an empty bundle is read. A missing or non-RomFilter value yields All,
        // so a fragment created with new RomListFragment() shows the All page.
        Bundle arguments = (getArguments() != null) ? getArguments() : Bundle.EMPTY;
        filter = Optional.ofNullable(arguments.getSerializable(PAGE_TYPE_KEY))
                .castTo(RomFilter.class).orElse(RomFilter.All);
        // Built once per fragment instance, after the filter is known, because createQuery
        // switches on it.
        query = createQuery();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_nes_layout, container, false);
        recyclerView = view.findViewById(R.id.nes_grid);
        emptyView = view.findViewById(R.id.no_nes_msg);
        String emptyText;
        // Picks the empty-list message for this page. Any unmatched value uses the All message.
        switch (filter) {
            case All:
                emptyText = getString(R.string.no_rom_found);
                break;
            case Recent:
                emptyText = getString(R.string.no_recent_found);
                break;
            case Favorite:
                emptyText = getString(R.string.no_favorite_found);
                break;
            default:
                emptyText = getString(R.string.no_rom_found);
                break;
        }
        emptyView.setText(emptyText);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with removal in onStop, so the cover listener and the controller
        // are active only while the fragment is started.
        coversProvider.addListener(changeListener);
        query.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        coversProvider.removeListener(changeListener);
        query.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Chooses grid or list from the saved layout setting once the view exists, because both
        // branches need recyclerView.
        applyViewMode(App.getSettings().getListLayout());
    }

    /**
     * Page kinds. A value travels through the arguments bundle as a Serializable, which every enum
     * is.
     */
    enum RomFilter {
        All,
        Recent,
        Favorite
    }

    /**
     * Logs and swallows an IndexOutOfBoundsException from the inherited onLayoutChildren, so that pass is
     * skipped instead of crashing. SafeGridLayoutManager does the same for grids.
     */
    private static class SafeLinearLayoutManager extends LinearLayoutManager {

        SafeLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "", e);
            }
        }

    }

    private static class SafeGridLayoutManager extends GridLayoutManager {

        SafeGridLayoutManager(Context context, int numColumns) {
            super(context, numColumns);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "", e);
            }
        }
    }

}
