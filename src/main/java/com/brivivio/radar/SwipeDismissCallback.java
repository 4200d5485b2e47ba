package com.brivivio.radar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder callback. Swiping is never enabled, so the swipe handler is left empty.
 */
class SwipeDismissCallback extends androidx.recyclerview.widget.g.f {
    /**
     * Static, so setListener on any instance replaces the listener for all of them. It must be set
     * before a moved drag ends, or c() throws NullPointerException.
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
    public boolean r() {
        return true;
    }

    @Override
    public void B(RecyclerView.d0 viewHolder, int direction) {
    }

    public void setListener(SwipeFinishedListener swipeListener) {
        listener = swipeListener;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        // Dragging up and down, no swiping.
        return androidx.recyclerview.widget.g.f.t(3, 0);
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        // Notify listener that the view has been moved up or down.
        hasMoved = true;
        // Passes the adapter positions of the dragged item and the target, in that order.
        moveListener.moveItem(
                viewHolder.j(),
                target.j()
        );
        return true;
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        // Notify listener that the view has finished moving.
        if (hasMoved) {
            hasMoved = false;
            listener.onSwipeFinished();
        }

        super.c(recyclerView, viewHolder);
    }

    public interface SwipeFinishedListener {
        void onSwipeFinished();
    }

}
