/*
 * Produces the rom list for one tab and tells its owner when that list should be rebuilt. Each
 * factory pairs the repository with a filter chain: text only for All, text plus favorites-only
 * for Favourites, and text plus date sort for Recent. Between start and stop, repository changes
 * are forwarded to the callback. loadItems then re-reads the repository and runs the chain, whose
 * text filter keeps the query last passed to setQuery.
 */
package brinotix.com.cast.ui.activity.select.filter;

import rx.Observable;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.romcache.RomRepository;
import brinotix.com.cast.ui.activity.select.filter.chain.FilterChain;
import brinotix.com.cast.ui.activity.select.filter.chain.TextFilter;

public final class FilterController {
    /**
     * String.compareTo is case-sensitive by character code, so "Zelda" sorts before "metroid"
     * because upper-case letters come first.
     */
    private static final Comparator<RomEntity> NAME_ORDER = new Comparator<RomEntity>() {
        @Override
        public int compare(final RomEntity a, final RomEntity b) {
            return a.computeName().compareTo(b.computeName());
        }
    };
    /**
     * One listener instance is kept, so removeListener in stop gets the same object that start
     * added.
     */
    private final RomRepository.Listener listener
            = new RomRepository.Listener() {
        @Override
        public void onRomsChanged() {
            callback.onChanged();
        }
    };
    private final RomRepository repository;
    private final FilterChain filterChain;
    private final FilterCallback callback;

    private FilterController(final RomRepository repository,
                             final FilterChain filterChain, final FilterCallback callback) {
        this.repository = repository;
        this.filterChain = filterChain;
        this.callback = callback;
    }

    public static FilterController createAll(final RomRepository repository,
                                            final FilterCallback callback) {
        return new FilterController(repository, FilterChain.textOnly(), callback);
    }

    public static FilterController createFavorites(final RomRepository repository,
                                                   final FilterCallback callback) {
        return new FilterController(repository, FilterChain.favorites(), callback);
    }

    public static FilterController createRecent(final RomRepository repository,
                                                final FilterCallback callback) {
        return new FilterController(repository, FilterChain.recent(), callback);
    }

    public Observable<List<RomEntity>> loadItems() {
        return repository.getEntries()
                .map(new Func1<List<RomEntity>, List<RomEntity>>() {
                    @Override
                    public List<RomEntity> call(List<RomEntity> entities) {
                        final List<RomEntity> items = new ArrayList<>(entities);
                        // Name order goes in first, on a copy that leaves the repository's list
                        // untouched; Recent's chain then sorts it newest first, keeping name order
                        // among equal dates.
                        Collections.sort(items, NAME_ORDER);
                        return filterChain.applyAll(items);
                    }
                });
    }

    /**
     * Calls onChanged right after registering so the owner loads the current list without waiting
     * for a repository change.
     */
    public void start() {
        repository.addListener(listener);
        callback.onChanged();
    }

    public void stop() {
        repository.removeListener(listener);
    }

    public void setQuery(final String query) {
        final Optional<TextFilter> textFilter =
                filterChain.findFilter(TextFilter.NAME).castTo(TextFilter.class);
        // Every factory chain contains a TextFilter. onChanged fires either way, so the owner
        // reloads with the new filtering.
        if (textFilter.isPresent()) {
            textFilter.get().setQuery(query);
        }
        callback.onChanged();
    }

    public interface FilterCallback {
        void onChanged();
    }
}
