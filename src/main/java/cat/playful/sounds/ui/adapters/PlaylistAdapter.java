/*
 * Shows playlist elements as rows, each with its sound's image or a placeholder, its text, an
 * erase button and a drag handle. Row taps and erase clicks go to PlaylistEventsListener with the
 * row's current position. Touching the handle hands the holder to OnStartDragListener. As a drag
 * passes rows, onItemMove swaps the two entries in the shared list, rewrites their sortOrder and
 * saves both through the PlaylistElementDao. Only then does it tell RecyclerView about the move.
 */
package cat.playful.sounds.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cat.playful.sounds.R;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.logic.PlaylistEventsListener;
import cat.playful.sounds.ui.components.draggablerecyclerview.ItemTouchHelperAdapter;
import cat.playful.sounds.ui.components.draggablerecyclerview.OnStartDragListener;
import cat.playful.sounds.utils.Chrono;
import cat.playful.sounds.utils.GenericRecyclerViewViewHolder;
import cat.playful.sounds.utils.UiUtils;

import java.util.Collections;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<GenericRecyclerViewViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * Shared by reference with the owner: onItemMove reorders it in place, and the listener
     * callbacks receive indexes into it.
     */
    private List<PlaylistElement> playlistElements;
    private PlaylistEventsListener playlistEventsListener;
    private OnStartDragListener onStartDragListener;

    /**
     * Read only while binding. Changing it refreshes no rows, so the caller must notify the
     * adapter before visible rows switch images.
     */
    private boolean hideImages = false;

    public PlaylistAdapter(List<PlaylistElement> playlistElements, PlaylistEventsListener playlistEventsListener, OnStartDragListener onStartDragListener) {
        super();
        this.playlistElements = playlistElements;
        this.playlistEventsListener = playlistEventsListener;
        this.onStartDragListener = onStartDragListener;
    }

    public void setHideImages(boolean hideImages) {
        this.hideImages = hideImages;
    }

    @Override
    public GenericRecyclerViewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.element_playlist, viewGroup, false);

        final GenericRecyclerViewViewHolder holder = new GenericRecyclerViewViewHolder(root);
        holder.setView("soundImage", root.findViewById(R.id.playlist_sound_image));
        holder.setView("soundText", root.findViewById(R.id.playlist_sound_text));
        holder.setView("eraseButton", root.findViewById(R.id.playlist_sound_erase_button));
        holder.setView("dragButton", root.findViewById(R.id.playlist_sound_drag));

        return holder;
    }

    @Override
    public void onBindViewHolder(final GenericRecyclerViewViewHolder holder, int position) {
        // Times this bind; the elapsed time is printed under the label at the end.
        final Chrono chrono = new Chrono();

        final Sound sound = playlistElements.get(position).getSound();

        // Both branches set the background from the sound, so only the picture depends on
        // hideImages.
        if(!hideImages) {
            holder.getView("soundImage", ImageView.class).setImageResource(sound.getImageResourceId());
            UiUtils.setBackgroundColorForImage(holder.getView("soundImage", ImageView.class), sound);
        } else {
            holder.getView("soundImage", ImageView.class).setImageResource(R.drawable.placeholder_image);
            UiUtils.setBackgroundColorForImage(holder.getView("soundImage", ImageView.class), sound);
        }
        holder.getView("soundText", TextView.class).setText(sound.getStringResourceId());
        // Positions come from getAdapterPosition at click time, not from the bound position,
        // because drags move rows without rebinding them. It returns RecyclerView.NO_POSITION (-1)
        // when the row has no current adapter position.
        holder.getView("eraseButton", ImageView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistEventsListener.removeElement(holder.getAdapterPosition());
            }
        });

        holder.getView("dragButton", ImageView.class).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN consumes the touch, so the drag starts at once
                // without a long press; every other action returns false.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    onStartDragListener.onStartDrag(holder);
                    return true;
                } else {
                    return false;
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistEventsListener.playElement(holder.getAdapterPosition());
            }
        });

        chrono.print("PlaylistAdapter onBindViewHolder");
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the two swapped entries get a new sortOrder, equal to their new index. Example: a
        // move from 2 to 3 swaps them, the element now at 3 gets sortOrder 3 and the one now at 2
        // gets 2, and both are written to the database. Entries between non-adjacent positions
        // aren't renumbered.
        Collections.swap(playlistElements, fromPosition, toPosition);
        playlistElements.get(fromPosition).setSortOrder(fromPosition);
        playlistElements.get(toPosition).setSortOrder(toPosition);
        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().update(playlistElements.get(fromPosition));
        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().update(playlistElements.get(toPosition));

        // notifyItemMoved moves the row without rebinding it. Returning true reports that the move
        // was applied.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return playlistElements.size();
    }
}
