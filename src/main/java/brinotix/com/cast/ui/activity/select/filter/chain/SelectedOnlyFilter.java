/*
 * Keeps only roms whose isEnabled flag is set, the same flag the favorite buttons show, and
 * preserves input order; for example, three roms with one enabled yield a one-item list.
 */
package brinotix.com.cast.ui.activity.select.filter.chain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import brinotix.com.cast.romcache.RomEntity;

public final class SelectedOnlyFilter extends FilterChain.Filter {
    public static final String NAME = SelectedOnlyFilter.class.getCanonicalName();

    public SelectedOnlyFilter() {
        super(NAME);
    }

    @Override
    public List<RomEntity> apply(final Collection<? extends RomEntity> entities) {
        final List<RomEntity> sorted = new ArrayList<>();
        for (final RomEntity entity : entities) {
            if (entity.isEnabled()) {
                sorted.add(entity);
            }
        }
        return sorted;
    }
}
