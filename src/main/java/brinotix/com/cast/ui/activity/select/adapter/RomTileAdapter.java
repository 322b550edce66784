/*
 * Grid-tile version of the rom adapter that adds a cover image to the name and favorite button.
 * Binding a tile first unbinds it, then subscribes to the covers provider for this rom's cover
 * URL. Each URL arrives on the main thread and, when it differs from the one already shown, Glide
 * loads it into the cover view. unbind cancels that subscription and any Glide request and
 * restores the bundled cover; the base adapter calls it whenever a tile is recycled.
 */
package brinotix.com.cast.ui.activity.select.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.vicastnes.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import brinotix.com.cast.App;
import brinotix.com.cast.covers.CoversProvider;
import brinotix.com.cast.romcache.RomEntity;

public final class RomTileAdapter extends ItemAdapter<RomTileAdapter.TileViewHolder> {
    public RomTileAdapter(final ItemListener listener) {
        super(listener);
    }

    @Override
    public void onBindViewHolder(final TileViewHolder holder, final int position) {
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
                // Same flip as the row adapter: the button shows the new state immediately, and
                // the entity's own flag is not touched here.
                final boolean newState = !rom.isEnabled();
                holder.favoriteView.setSelected(newState);
                dispatchToggle(rom, newState);
            }
        });
        holder.bind(rom);
    }

    @Override
    public TileViewHolder onCreateViewHolder(final ViewGroup parent, final int type) {
        return new TileViewHolder(inflateView(parent, R.layout.grid_rom_tile_view));
    }

    // ---------------------------------------------------------------------------------------------

    static class TileViewHolder extends ItemViewHolder {
        private TextView nameView;
        private ImageView coverView;
        private ImageButton favoriteView;
        /**
         * Subscription for the current cover URL; it is replaced on each bind and unsubscribed by
         * unbind.
         */
        private Subscription subscription;
        /**
         * Marker for the URL last handed to Glide. Its starting and reset value stands for the
         * bundled cover, so any URL other than this marker will load.
         */
        private String currentCover = "DEFAULT_COVER";
        private CoversProvider coversProvider;

        TileViewHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.rom_item_name);
            coverView = itemView.findViewById(R.id.rom_item_cover);
            coverView.setImageResource(R.drawable.cover);
            favoriteView = itemView.findViewById(R.id.favorite_button);
            coversProvider = App.getCoversProvider();
        }

        private void bind(final RomEntity rom) {
            // unbind runs first, so the previous subscription is unsubscribed and currentCover is reset
            // before this rom's subscription is stored.
            unbind();
            loadCover(rom);
            nameView.setText(rom.computeName());
            favoriteView.setSelected(rom.isEnabled());
        }

        private void loadCover(final RomEntity rom) {
            subscription = coversProvider.getCoverUrl(rom)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(final String coverUrl) {
                            // Repeat emissions of the same URL are skipped, so the same image is
                            // not requested again.
                            if (!currentCover.equals(coverUrl)) {
                                currentCover = coverUrl;

                                // The request uses the application context, so it is not tied to
                                // an activity's lifecycle, and unbind clears it explicitly. The
                                // image is sized to 200x200 and center-cropped, with the bundled
                                // cover shown while loading and on error.
                                RequestBuilder<Drawable> request = Glide.with(App.getInstance())
                                        .load(coverUrl)
                                        .override(200, 200);

                                request = request.placeholder(R.drawable.cover).centerCrop();
                                request.error(R.drawable.cover)
                                        .into(coverView);
                            }
                        }
                    }, new Action1<Throwable>() {
                        // A failed lookup leaves the default cover that unbind shows.
                        @Override
                        public void call(Throwable t) {
                            // Nothing
                        }
                    });
        }

        @Override
        void unbind() {
            // Unsubscribing before clearing matters: without it, a late URL for the previous rom
            // could still start a load into this reused view.
            if (subscription != null) {
                subscription.unsubscribe();
            }
            currentCover = "DEFAULT_COVER";
            Glide.with(App.getInstance()).clear(coverView);
            coverView.setImageResource(R.drawable.cover);
        }
    }
}
