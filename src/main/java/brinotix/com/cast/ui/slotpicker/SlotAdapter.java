/*
 * Feeds a RecyclerView grid with one tile per save slot. The item count is fixed by the
 * constructor, and each position maps to the slot level one higher than its index. Positions whose
 * level has a cached state get an image tile with the save date and time; the rest get a free-slot
 * tile labelled with the slot number. Both tile kinds report taps through OnSlotClickListener with
 * the slot's Level, so the listener never sees adapter positions. The view type from
 * getItemViewType decides both which layout onCreateViewHolder inflates and which branch
 * onBindViewHolder takes.
 */
package brinotix.com.cast.ui.slotpicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vicastnes.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import brinotix.com.cast.App;
import brinotix.com.cast.cache.ThumbnailCache.CachedBitmap;
import brinotix.com.cast.cache.ThumbnailCache.Level;
import brinotix.com.cast.util.DateUtils;

final class SlotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    interface OnSlotClickListener
    {
        void onSlotClick(Level level);
    }

    private final Map<Level, CachedBitmap> states;
    private final int slotCount;
    private final OnSlotClickListener clickListener;

    SlotAdapter(
            Map<Level, CachedBitmap> items,
            int maxSlotCount,
            OnSlotClickListener clickListener)
    {
        // Copies the map, so later changes to the caller's map do not reach this adapter, and it
        // is never notified of them.
        this.states = new HashMap<>(items);
        // Sets the item count directly: levels in the map beyond this count are never shown, and
        // positions with no entry show as free slots.
        this.slotCount = maxSlotCount;
        this.clickListener = clickListener;
    }

    @NonNull
    private static Level slotKeyAt(int index)
    {
        // Levels are numbered from 1 while positions start at 0, so callers pass position + 1.
        // get() unwraps the result of fromNumber without a check, so the number must be one
        // fromNumber accepts.
        return Level.fromNumber(index).get();
    }

    @NonNull
    private String formatDate(@NonNull Date date)
    {
        // A date from earlier today becomes "Today", one from the day before "Yesterday", and
        // anything older the month/day/year form in the default locale.
        if (DateUtils.isToday(date))
        {
            return "Today";
        }
        else if (DateUtils.isYesterday(date))
        {
            return "Yesterday";
        }
        return new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(date);
    }

    @NonNull
    private String formatDateTime(@NonNull Date date)
    {
        // Gives two lines, e.g. a state saved today at 14:05:09 reads "Today" with 14:05:09 on the
        // line below.
        return formatDate(date) + "\n" + formatTime(date);
    }

    @NonNull
    private String formatTime(@NonNull Date date)
    {
        // HH is the 24-hour clock, so two in the afternoon shows as 14.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
    }

    @NonNull
    private CachedBitmap stateAt(int index)
    {
        // Has a value only for levels present in the map. onBindViewHolder calls it only for view
        // type 0, which getItemViewType assigns only when the level is a key.
        return states.get(slotKeyAt(index));
    }

    @Override
    public int getItemCount()
    {
        return slotCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is an occupied slot and type 1 a free one. Example: with levels 1 and 3 saved and
        // slotCount 4, positions 0 to 3 get types 0, 1, 0, 1.
        return (states.keySet().contains(slotKeyAt(position + 1)) ? 0 : 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (holder.getItemViewType() == 0)
        {
            final CachedBitmap state = stateAt(position + 1);
            final SlotViewHolder actualHolder = (SlotViewHolder) holder;
            actualHolder.imageView.setImageBitmap(state.getBitmap());
            actualHolder.titleView.setText(formatDateTime(state.getDate()));
            actualHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Reports the level stored in the cached state itself rather than deriving it
                    // from the position.
                    SlotAdapter.this.clickListener.onSlotClick(state.getLevel());
                }
            });
        }
        else if (holder.getItemViewType() == 1)
        {
            final FreeSlotViewHolder actualHolder = (FreeSlotViewHolder) holder;
            actualHolder.shaderView.setBackground(ContextCompat.getDrawable(App.getInstance(), R.drawable.free_slot_shader));
            // Labels the tile with the 1-based slot number, e.g. position 1 shows slot 2.
            actualHolder.titleView.setText(App.getInstance().getString(R.string.slot_nth, position + 1));
            actualHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The position is read from the holder at click time, not captured at bind
                    // time, and then shifted by one to the level number as elsewhere.
                    int position = actualHolder.getAdapterPosition() + 1;
                    SlotAdapter.this.clickListener.onSlotClick(slotKeyAt(position));
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
        case 0: return new SlotViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slot_item_tile, parent, false));

        case 1: return new FreeSlotViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.free_slot_item_tile, parent, false));

        // Not reached for the types getItemViewType returns, which are only 0 and 1.
        default: throw new IllegalStateException("Should never happen exception");
        }
    }

    /**
     * Finds the image and title views once at creation, so binding does not search the layout
     * again.
     */
    static class SlotViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;
        TextView titleView;

        SlotViewHolder(View slotView)
        {
            super(slotView);

            this.imageView = slotView.findViewById(R.id.slot_image_view);
            this.titleView = slotView.findViewById(R.id.slot_title);
        }
    }

    static class FreeSlotViewHolder extends RecyclerView.ViewHolder
    {
        View shaderView;
        TextView titleView;

        FreeSlotViewHolder(View slotView)
        {
            super(slotView);

            shaderView = slotView.findViewById(R.id.free_slot_shader);
            titleView = slotView.findViewById(R.id.free_slot_title);
        }
    }
}
