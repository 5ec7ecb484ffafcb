/*
 * Callback through which a list row asks its owner to begin dragging it.
 */
package cat.playful.sounds.ui.components.draggablerecyclerview;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
  void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
