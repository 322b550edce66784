/*
 * Applies filters in a chain: each filter's output list becomes the next one's input, in the order
 * given to the constructor. Every factory chain starts with a TextFilter, so the name query is
 * applied before favorites are picked or dates are sorted. findFilter lets callers reach a filter
 * by name to change its settings.
 */
package brinotix.com.cast.ui.activity.select.filter.chain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.util.StringUtils;

/**
 * Represents a chain of filters that are applied in order to a RomEntity collection.
 */
public final class FilterChain {
    private final List<Filter> filters = new ArrayList<>();

    public FilterChain(final Filter... filters) {
        this.filters.addAll(Arrays.asList(filters));
    }

    public static FilterChain textOnly() {
        return new FilterChain(new TextFilter());
    }

    public static FilterChain favorites() {
        return new FilterChain(new TextFilter(), new SelectedOnlyFilter());
    }

    public static FilterChain recent() {
        return new FilterChain(new TextFilter(), new DateSortFilter());
    }

    public List<RomEntity> applyAll(final Collection<? extends RomEntity> entities) {
        // The input is copied first, so an empty chain still returns a new list and the caller's
        // collection is never handed to a filter.
        List<RomEntity> result = new ArrayList<>(entities);
        for (final Filter f : filters) {
            result = f.apply(result);
        }
        return result;
    }

    public Optional<Filter> findFilter(final String name) {
        for (final Filter f : filters) {
            // A null name is treated as empty, and the first filter whose name matches is
            // returned.
            if (StringUtils.nullToEmpty(name).equals(f.getName())) {
                return Optional.ofNullable(f);
            }
        }
        return Optional.absent();
    }

    // ---------------------------------------------------------------------------------------------

    public static abstract class Filter {
        private final String name;

        protected Filter(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public abstract List<RomEntity> apply(final Collection<? extends RomEntity> entities);
    }
}
