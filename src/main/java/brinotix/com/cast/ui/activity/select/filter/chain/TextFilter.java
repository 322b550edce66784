/*
 * Keeps roms whose computed name contains the query, ignoring case, and keeps input order; an
 * empty query keeps every rom. The query stays in the filter, so it applies to every later
 * applyAll until it is changed.
 */
package brinotix.com.cast.ui.activity.select.filter.chain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import brinotix.com.cast.romcache.RomEntity;
import brinotix.com.cast.util.StringUtils;

public final class TextFilter extends FilterChain.Filter {
    public static final String NAME = TextFilter.class.getCanonicalName();
    private String query = "";

    public TextFilter() {
        super(NAME);
    }

    private boolean matchesQuery(final RomEntity entity) {
        // Both sides are lower-cased, so the query "mario" matches "Super Mario Bros".
        return entity.computeName().toLowerCase().contains(query.toLowerCase());
    }

    @Override
    public List<RomEntity> apply(final Collection<? extends RomEntity> entities) {
        final List<RomEntity> sorted = new ArrayList<>();
        for (final RomEntity entity : entities) {
            if (!query.isEmpty() && !matchesQuery(entity)) {
                continue;
            }
            sorted.add(entity);
        }
        return sorted;
    }

    public void setQuery(String query) {
        // A null query becomes empty, which turns filtering off.
        this.query = StringUtils.nullToEmpty(query);
    }
}
