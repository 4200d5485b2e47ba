package com.brivivio.radar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Extends the default RecyclerView to add a ListView-like implementation of onItemClick and
 * similar event handlers.
 *
 * It also offers a SelectableAdapter which provides ListView-like multiple selection and a
 * ListView-like interface to use it.
 */
public class RecyclerListView extends RecyclerView {

    /**
     * Static because the static ViewHolder reads them. Every RecyclerListView shares them, and the
     * last one set wins.
     */
    private static MultiChoiceModeListener multiChoiceCallback;
    private static OnItemClickHandler itemClickHandler;
    private static OnItemLongClickHandler itemLongClickHandler;

    /**
     * Installs a callback which will be called when an item is clicked.
     *
     * @param handler Callback to be performed when an item is clicked.
     */
    void setOnItemClickHandler(OnItemClickHandler handler) {
        itemClickHandler = handler;
    }

    /**
     * Installs a callback which will be called when a long click is sent to an item.
     *
     * @param handler Callback to be performed when an item is long-pressed.
     */
    void setOnItemLongClickHandler(OnItemLongClickHandler handler) {
        itemLongClickHandler = handler;
    }

    /**
     * Installs a callback which will be called when an item is selected in multiple choice mode.
     *
     * @param callback Callback to be performed when an item is selected in MultiChoice mode.
     */
    void setMultiChoiceModeCallback(MultiChoiceModeListener callback) {
        multiChoiceCallback = callback;
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        // The view's own size does not change with its contents.
        setHasFixedSize(true);
        // Vertical list, one row per item.
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Calls the onItemClick callback.
         *
         * @param view The clicked View.
         */
        @Override
        public void onClick(View view) {
            // Clicks are ignored until a handler is installed.
            if (itemClickHandler != null)
                itemClickHandler.onItemClick(view, getAdapterPosition());
        }

        /**
         * Calls the onItemLongClick callback.
         *
         * @param view The long-clicked view.
         *
         * @return If true, the callback was performed and the event consumed.
         */
        @Override
        public boolean onLongClick(View view) {
            // Without a handler the long press is not consumed, so normal long-press handling goes
            // on.
            if (itemLongClickHandler == null)
                return false;
            return itemLongClickHandler.onItemLongClick(view, getAdapterPosition());
        }
    }

    /**
     * Abstract class providing RecyclerListView with ListView-like selection methods. RecyclerView
     * doesn't offer this by default.
     */
    public static abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        private androidx.appcompat.view.ActionMode actionMode; // current action mode, or null when none is active
        /**
         * Keyed by adapter position. Unchecked positions can stay as false entries, so count true
         * values rather than using size().
         */
        private SparseBooleanArray checkedItems;
        private Context context;

        SelectableAdapter(Context context) {
            this.context = context;
            this.checkedItems = new SparseBooleanArray();
        }

        /**
         * Changes an item's selection status.
         *
         * @param position Index of the item whose status is being changed.
         * @param checked Whether the item is selected.
         */
        void setItemChecked(int position, boolean checked) {
            // The position stays in the array even when unchecked.
            checkedItems.put(position, checked);
            // Redraws that row so its highlight follows the new state.
            notifyItemChanged(position);

            // mode can be null here if no action mode has been started.
            if (multiChoiceCallback != null)
                multiChoiceCallback.onItemCheckedStateChanged(actionMode, position, checked);

            // Last item deselected -- close the action mode
            if (actionMode != null && getCheckedCount() == 0)
                actionMode.finish();
        }

        /**
         * Sets up selection mode and highlights the currently selected item.
         *
         * @param position Adapter index of the item that was selected.
         */
        void startActionMode(int position) {
            // context must be an instance of that activity class, or the cast fails. The mode is
            // stored before the first check so the callback receives it.
            actionMode = ((androidx.appcompat.app.AppCompatActivity) context).startSupportActionMode(multiChoiceCallback);
            setItemChecked(position, true);
            notifyDataSetChanged();
        }

        /**
         * Clears the selection array.
         */
        void clearSelection() {
            // Called from the callback's onDestroyActionMode when the action mode ends.
            checkedItems.clear();
            notifyDataSetChanged();
            // The next toggle will start a fresh action mode.
            actionMode = null;
        }

        /**
         * Swaps two values in the selection array.
         *
         * @param a The first item's position.
         * @param b The second item's position.
         */
        void swapSelection(int a, int b) {
            // Keeps the checks attached to their items when two rows trade places.
            boolean checkedA = isChecked(a);
            boolean checkedB = isChecked(b);
            checkedItems.put(a, checkedB);
            checkedItems.put(b, checkedA);
        }

        /**
         * Toggles this item's selection status. Begins the selection action mode if it hasn't been
         * begun yet.
         *
         * @param position The position of the item whose selection status is being toggled.
         */
        void toggleSelection(int position) {
            // The first toggle starts the mode with this item checked.
            if (actionMode == null) {
                startActionMode(position);
            } else {
                setItemChecked(position, !isChecked(position));
            }
        }

        /**
         * Returns the number of items selected.
         *
         * @return The number of items selected.
         */
        int getCheckedCount() {
            int count = 0;
            for (int i = 0; i < checkedItems.size(); i++)
                if (checkedItems.valueAt(i))
                    count++;
            return count;
        }

        /**
         * Returns the currently selected items.
         *
         * @return The collection of selected items.
         */
        SparseBooleanArray getCheckedItems() {
            return checkedItems;
        }

        /**
         * Returns whether the item should be highlighted as an activated state.
         *
         * @param position Index of the item to be checked.
         */
        boolean isChecked(int position) {
            // Positions that were never set read as false.
            return checkedItems.get(position);
        }

        abstract void moveItem(int from, int to);
    }

    /**
     * Callback for clicks on an item.
     */
    public interface OnItemClickHandler {

        /**
         * Called when a view included as an item part has been touched or pressed.
         *
         * @param view Whatever View was pressed or touched.
         * @param position Adapter index of the pressed item.
         */
        void onItemClick(View view, int position);
    }

    /**
     * Callback for long clicks on an item.
     */
    public interface OnItemLongClickHandler {

        /**
         * Based on View.OnLongClickListener's onLongClick method. Called when a view included as
         * an item part has been long-pressed or long-clicked.
         *
         * @param view Whatever view was long-pressed or long-clicked.
         * @param position Adapter index of the pressed item.
         */
        boolean onItemLongClick(View view, int position);
    }

    /**
     * Adds an additional {@code onItemCheckedStateChanged} callback to the requirements specified
     * by {@link androidx.appcompat.view.ActionMode.Callback}.
     */
    public interface MultiChoiceModeListener extends androidx.appcompat.view.ActionMode.Callback {

        /**
         * Called when an item is selected or deselected by the user.
         *
         * @param mode The current action mode.
         * @param position Adapter position of the selected item.
         * @param checked Whether item was just checked or unchecked.
         */
        void onItemCheckedStateChanged(androidx.appcompat.view.ActionMode mode, int position, boolean checked);
    }
}
