package com.brivivio.radar;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder callback. Swiping is never enabled, so the swipe handler is left empty.
 */
class SwipeDismissCallback extends ItemTouchHelper.Callback {
    /**
     * Static, so setListener on any instance replaces the listener for all of them. It must be set
     * before a moved drag ends, or clearView throws NullPointerException.
     */
    private static SwipeFinishedListener listener;

    /**
     * Ensures onSwipeFinished fires once per drag that actually moved, not on every clear.
     */
    private boolean hasMoved = false;
    private final RecyclerListView.SelectableAdapter moveListener;

    public SwipeDismissCallback(RecyclerListView.SelectableAdapter moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public void setListener(SwipeFinishedListener swipeListener) {
        listener = swipeListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging up and down, no swiping.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Notify listener that the view has been moved up or down.
        hasMoved = true;
        // Passes the adapter positions of the dragged item and the target, in that order.
        moveListener.moveItem(
                viewHolder.getAdapterPosition(),
                target.getAdapterPosition()
        );
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Notify listener that the view has finished moving.
        if (hasMoved) {
            hasMoved = false;
            listener.onSwipeFinished();
        }

        super.clearView(recyclerView, viewHolder);
    }

    public interface SwipeFinishedListener {
        void onSwipeFinished();
    }

}
