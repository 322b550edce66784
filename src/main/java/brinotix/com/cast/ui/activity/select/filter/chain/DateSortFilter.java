/*
 * Keeps only roms that have a date and orders them newest first. Entries without a date are
 * dropped rather than placed last, and that is what lets DATE_ORDER call get() on both dates.
 */
package brinotix.com.cast.ui.activity.select.filter.chain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.romcache.RomEntity;

public final class DateSortFilter extends FilterChain.Filter {
    public static final String NAME = DateSortFilter.class.getCanonicalName();
    private static final Comparator<RomEntity> DATE_ORDER = new Comparator<RomEntity>() {
        @Override
        public int compare(RomEntity rom1, RomEntity rom2) {
            // The arguments are swapped, comparing rom2 to rom1, so a later date counts as smaller
            // and comes first.
            return rom2.getDate().get().compareTo(rom1.getDate().get());
        }
    };

    public DateSortFilter() {
        super(NAME);
    }

    @Override
    public List<RomEntity> apply(final Collection<? extends RomEntity> entities) {
        final List<RomEntity> sorted = new ArrayList<>();
        for (final RomEntity entity : entities) {
            final Optional<Date> date = entity.getDate();
            if (date.isPresent()) {
                sorted.add(entity);
            }
        }
        Collections.sort(sorted, DATE_ORDER);
        return sorted;
    }
}
