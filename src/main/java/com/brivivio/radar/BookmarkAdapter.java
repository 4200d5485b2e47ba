/*
 * Feeds a list of bookmarks to a selectable, reorderable list view. Each row shows the bookmark's
 * display name and subtitle, a checkbox tied to the selection state kept by the parent adapter,
 * and a drag handle. The adapter keeps the list passed to setItems itself and reorders it in place
 * as rows move, so getItems returns that same reordered list. Starting action mode turns the drag
 * handles on, and clearing the selection turns them off. A touch-down on a handle is passed to the
 * registered OnStartDragListener, and after a reorder updateSortOrders rewrites each sortOrder
 * from its position.
 */
package com.brivivio.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookmarkAdapter extends RecyclerListView.SelectableAdapter<BookmarkAdapter.BookmarkViewHolder> {
    private List<Bookmark> bookmarks;
    private OnStartDragListener dragListener;
    /**
     * True from startActionMode until clearSelection; each row reads it only when it is bound, so
     * rows on screen change only at their next bind.
     */
    private boolean dragging = false;

    BookmarkAdapter(Context context) {
        super(context);
    }

    @Override
    void startActionMode(int position) {
        dragging = true;
        super.startActionMode(position);
    }

    @Override
    void clearSelection() {
        dragging = false;
        super.clearSelection();
    }

    /**
     * Numbers the rows from 1 in list order, so three rows get 1, 2 and 3. It changes the objects
     * only; nothing is saved here.
     */
    void updateSortOrders() {
        for (int i = 0; i < bookmarks.size(); i++) {
            bookmarks.get(i).setSortOrder(i + 1);
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return bookmarks != null
                ? bookmarks.size()
                : 0;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // Selection is swapped at the same two positions as the list, so checked state follows the
        // rows. Collections.swap exchanges just these two entries: positions 1 and 2 of [A, B, C]
        // give [A, C, B].
        swapSelection(fromPosition, toPosition);
        Collections.swap(bookmarks, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(final BookmarkViewHolder holder, int position) {
        if (bookmarks == null) {
            return;
        }

        // Setup row content
        holder.bind(bookmarks.get(position));

        // Setup selection
        holder.setCheckedChangeListener(null);
        // The old listener was removed just above, so this programmatic check cannot call
        // toggleSelection through a recycled row's listener.
        holder.setChecked(isChecked(position));
        holder.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the position at click time, since the row may have moved after it was
                // bound.
                toggleSelection(holder.getAdapterPosition());
            }
        });

        // Setup handle
        holder.setHandleVisible(dragging);
        holder.setHandleTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // Only the touch-down starts a drag; later move and up events pass
                        // through.
                        if (dragListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            dragListener.onStartDrag(holder);
                        }

                        view.performClick();
                        // Returning false leaves the event unconsumed, so the handle's normal
                        // touch handling still runs.
                        return false;
                    }
                });
    }

    @Override
    public BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_bookmark, parent, false);

        return new BookmarkViewHolder(view);
    }

    void setDragListener(OnStartDragListener listener) {
        dragListener = listener;
    }

    void setItems(List<Bookmark> items) {
        bookmarks = items;
        notifyDataSetChanged();
    }

    List<Bookmark> getItems() {
        return bookmarks;
    }

    public Bookmark getItem(int position) {
        // A negative or out-of-range position gives null rather than an exception.
        if (bookmarks != null && position >= 0 && position < getItemCount()) {
            return bookmarks.get(position);
        }

        return null;
    }

    public List<Bookmark> getSelectedItems() {
        List<Bookmark> selection = new ArrayList<>();
        SparseBooleanArray checkedItemPositions = getCheckedItems();

        // Entries whose value is false, and positions no longer in the list, are skipped.
        for (int i = 0; i < getCheckedItems().size(); i++) {
            if (checkedItemPositions.valueAt(i)) {
                Bookmark item = getItem(checkedItemPositions.keyAt(i));

                if (item != null) {
                    selection.add(item);
                }
            }
        }

        return selection;
    }

    public interface OnStartDragListener {
        // Called when the user touches down on a row's drag handle.
        void onStartDrag(BookmarkViewHolder holder);
    }

    /**
     * Looks up its four views once at creation; bind and the setters only change their content and
     * visibility.
     */
    public static class BookmarkViewHolder extends RecyclerListView.ViewHolder {
        private CheckBox checkBox;
        private ImageView handleView;
        private TextView subtitleView;
        private TextView titleView;

        public BookmarkViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            checkBox = view.findViewById(R.id.checkbox);
            handleView = view.findViewById(R.id.handle);
        }

        public void bind(Bookmark bookmark) {
            String title = bookmark.getDisplayName();
            String subtitle = bookmark.getSubtitle();

            titleView.setText(title);
            subtitleView.setText(subtitle);
            // Hides the subtitle when it repeats the title. For example, a route-only bookmark
            // with no custom name shows "Route 5" as both title and subtitle.
            subtitleView.setVisibility(title.equals(subtitle)
                    ? View.GONE
                    : View.VISIBLE);
        }

        void setHandleVisible(boolean visible) {
            handleView.setVisibility(visible
                    ? View.VISIBLE
                    : View.GONE);
        }

        public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            checkBox.setOnCheckedChangeListener(listener);
        }

        @SuppressLint("ClickableViewAccessibility")
        public void setHandleTouchListener(View.OnTouchListener listener) {
            handleView.setOnTouchListener(listener);
        }

        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }
    }
}
