/*
 * List-row version of the rom adapter: each row shows the rom name and a favorite button whose
 * selected state mirrors the entity's isEnabled flag. Binding attaches fresh click handlers for
 * each position, so a recycled row reports the rom it now shows, not the one it showed before.
 */
package brinotix.com.cast.ui.activity.select.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vicastnes.R;

import brinotix.com.cast.romcache.RomEntity;

public final class RomRowAdapter extends ItemAdapter<RomRowAdapter.RowViewHolder> {
    public RomRowAdapter(final ItemListener listener) {
        super(listener);
    }

    @Override
    public void onBindViewHolder(final RowViewHolder holder, final int position) {
        final RomEntity rom = itemAt(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(rom);
            }
        });

        holder.favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the flipped value read from the entity at click time. The
                // button is updated at once, and the entity itself is not changed here.
                final boolean newState = !rom.isEnabled();
                holder.favoriteView.setSelected(newState);
                dispatchToggle(rom, newState);
            }
        });
        holder.bind(rom);
    }

    @Override
    public RowViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        return new RowViewHolder(inflateView(parent, R.layout.row_rom_view));
    }

    // ---------------------------------------------------------------------------------------------

    static class RowViewHolder extends ItemViewHolder {
        TextView nameView;
        ImageButton favoriteView;
        RowViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.rom_item_name);
            favoriteView = itemView.findViewById(R.id.favorite_button);
        }

        private void bind(final RomEntity rom) {
            // Clears first, then writes both views, so nothing from the previous rom remains on a
            // reused row.
            unbind();
            nameView.setText(rom.computeName());
            favoriteView.setSelected(rom.isEnabled());
        }

        @Override
        void unbind() {

        }
    }
}
