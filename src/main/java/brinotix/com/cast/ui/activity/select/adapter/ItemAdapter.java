/*
 * Base RecyclerView adapter that keeps its own copy of the rom list and hands clicks and favorite
 * toggles to one ItemListener. Subclasses supply the layout and the binding, read entries through
 * itemAt and report through dispatchClick and dispatchToggle. When a row is recycled, its holder's
 * unbind is called so it can drop per-row work.
 */
package brinotix.com.cast.ui.activity.select.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import brinotix.com.cast.romcache.RomEntity;

public abstract class ItemAdapter<VH extends ItemAdapter.ItemViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final List<RomEntity> items = new ArrayList<>();
    private final ItemListener listener;

    ItemAdapter(final ItemListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the whole list and redraws every row; the caller's list is copied, so later changes
     * to it are not seen here. A null list throws from addAll after the old items are already
     * cleared.
     */
    public void setItems(final List<RomEntity> items) {
        this.items.clear();
        this.items.addAll(items);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns a read-only snapshot that a later setItems does not change.
     */
    public final List<RomEntity> getItems() {
        return Collections.unmodifiableList(new ArrayList<RomEntity>(items));
    }

    final RomEntity itemAt(final int position) {
        return items.get(position);
    }

    View inflateView(final ViewGroup parent, final int resId) {
        return LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
    }

    final void dispatchClick(final RomEntity entity) {
        listener.onItemClicked(entity);
    }

    final void dispatchToggle(final RomEntity entity, final boolean newState) {
        listener.onFavoriteToggled(entity, newState);
    }

    @Override
    public void onViewRecycled(final VH holder) {
        holder.unbind();
    }

    // ---------------------------------------------------------------------------------------------

    abstract static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(final View itemView) {
            super(itemView);
        }

        abstract void unbind();
    }

    public interface ItemListener {
        void onFavoriteToggled(final RomEntity entity, final boolean newState);

        void onItemClicked(final RomEntity entity);
    }
}
