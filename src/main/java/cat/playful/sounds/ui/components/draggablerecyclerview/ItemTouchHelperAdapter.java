/*
 * Adapter side of a drag: told each time the dragged row passes another.
 */
package cat.playful.sounds.ui.components.draggablerecyclerview;

public interface ItemTouchHelperAdapter {
  boolean onItemMove(int fromPosition, int toPosition);
}
