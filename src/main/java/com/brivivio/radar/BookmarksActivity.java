package com.brivivio.radar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.snackbar.Snackbar;

import java.util.Date;
import java.util.List;

/**
 * Lists saved bookmarks. Outside selection mode a tap returns the bookmark to the caller. A long
 * press starts multi-select for editing and deleting, and rows can also be dragged or swiped.
 */
public class BookmarksActivity extends androidx.appcompat.app.AppCompatActivity {

    private BookmarkAdapter bookmarksAdapter; // RecyclerView adapter
    private androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;
    private RadarViewModel viewModel;
    private TextView emptyView; // message to show when no items

    /**
     * Decides what a tap does: while true it toggles selection, otherwise it returns the bookmark.
     * Set by onSupportActionModeStarted and cleared by onSupportActionModeFinished below.
     */
    private boolean actionModeActive = false; // is action mode active?
    /**
     * Set on the first non-empty list, so the prompt is considered at most once per activity
     * instance.
     */
    private boolean promptShown = false; // has the prompt already been considered?

    // Shows an alert asking the user to update their Rapid Bus routes, at most once every 18 hours.
    private void maybePromptRapidBusUpdate(List<Bookmark> bookmarks) {
        // The observer fires on every list change, and only the first delivery is considered.
        if (promptShown)
            return;

        if (bookmarks == null)
            return;

        // Set before the checks below, so a check that fails is not retried until the activity is
        // recreated.
        promptShown = true;

        Context context = getApplicationContext();

        SharedPreferences preferences = context.getSharedPreferences("TransLinkRapidBus", Context.MODE_PRIVATE);

        // -1 means the prompt has never been shown.
        long lastReminder = preferences.getLong("lastPrompted", -1);
        // 64800000 ms is 18 hours (18 × 3,600,000). Remind when never prompted or when more than
        // 18 hours have passed; exactly 18 hours still counts as too soon.
        boolean shouldRemind = !(lastReminder != -1 && new Date().getTime() - lastReminder <= 64800000L);

        if (RouteColors.isPastCutoff() && needsRapidBusUpdate(bookmarks) && shouldRemind) {
            showRapidBusUpdateDialog(bookmarks);

            // Record the time we showed the reminder
            SharedPreferences.Editor editor = preferences.edit();
            // Written when the dialog is shown, not when it is answered, so choosing "Not today"
            // or dismissing still waits 18 hours.
            editor.putLong("lastPrompted", new Date().getTime());
            editor.apply();
        }
    }

    /**
     * Deletes the selected bookmarks and removes them from the list view.
     */
    private void deleteSelectedBookmarks() {
        List<Bookmark> selectedItems = bookmarksAdapter.getSelectedItems();
        // With nothing selected the view model is not called.
        if (selectedItems.size() == 0)
            return;

        viewModel.removeBookmarks(selectedItems.toArray(new Bookmark[]{}));
    }

    /**
     * Opens an editor for the selected bookmark.
     */
    private void editSelectedBookmark() {
        // Editing only applies to a single selected bookmark
        if (bookmarksAdapter.getCheckedCount() != 1)
            return;

        // Copying into a list makes it easier to access the only item.
        List<Bookmark> selectedItems = bookmarksAdapter.getSelectedItems();
        // Guards against an empty list even though the count was checked as 1.
        if (selectedItems.size() == 0)
            return;

        Intent intent = new Intent(this, EditBookmarkActivity.class);

        // false opens the editor for an existing bookmark, with its delete button shown.
        intent.putExtra("new", false);

        // Only one item will be selected so we can get away with picking the first
        intent.putExtra("bookmark", selectedItems.get(0));

        startActivity(intent);
    }

    /**
     * Returns true if the user should be prompted to update their Rapid Bus routes.
     *
     * @param bookmarks The list of bookmarks to check.
     *
     * @return Whether any bookmarked route can be updated.
     */
    private boolean needsRapidBusUpdate(List<Bookmark> bookmarks) {
        // A null list never prompts.
        if (bookmarks == null)
            return false;

        for (Bookmark bookmark : bookmarks) {
            if (!bookmark.hasRoute())
                continue;
            // One matching route is enough to prompt.
            if (RouteColors.containsRoute(bookmark.getRouteNumber()))
                return true;
        }
        return false;
    }

    /**
     * Removes the empty message from view.
     */
    private void hideEmptyView() {
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Displays a message when there are no bookmarks.
     *
     * @param resid The string resource ID to use as the message.
     *
     */
    private void showEmptyMessage(int resid) {
        emptyView.setText(resid);
        showEmptyView();
    }

    /**
     * Makes the empty message view visible.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Displays a dialog asking the user to update their Rapid Bus routes.
     */
    private void showRapidBusUpdateDialog(final List<Bookmark> bookmarks) {
        // Only reached from maybePromptRapidBusUpdate, which records the prompt time right after
        // this call.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.bookmarks_dialog_rapidbus_update_title);
        dialog.setMessage(R.string.bookmarks_dialog_rapidbus_update_message);
        // "Not today" does nothing, so the prompt can return once 18 hours have passed.
        dialog.setNeutralButton(R.string.bookmarks_dialog_rapidbus_update_not_today, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is ignored here and will reoccur
            }
        });

        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // bookmarks is the list the observer delivered, and its entries are changed in
                // place.
                applyRapidBusUpdate(bookmarks);
            }
        });
        dialog.show();
    }

    /**
     * Updates all Rapid Bus bookmarks in the provided list with their new route number.
     *
     * @param bookmarks The list of bookmarks to be checked for updating.
     */
    private void applyRapidBusUpdate(List<Bookmark> bookmarks) {
        if (bookmarks == null)
            return;

        boolean any = false;
        for (Bookmark bookmark : bookmarks) {
            if (!bookmark.hasRoute())
                continue;

            // A null result leaves this bookmark's route number as it is.
            String newValue = RouteColors.getRapidBusRoute(bookmark.getRouteNumber());
            if (newValue != null) {
                bookmark.setRouteNumber(newValue);
                any = true;
            }
        }

        // Writes back only when at least one route number changed.
        if (any)
            viewModel.replaceBookmarks(bookmarks);
    }

    @Override
    public void onSupportActionModeStarted(androidx.appcompat.view.ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        // From here on, taps toggle selection instead of returning a bookmark.
        actionModeActive = true;
    }

    @Override
    public void onSupportActionModeFinished(androidx.appcompat.view.ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // Taps return a bookmark again.
        actionModeActive = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        setTitle(getString(R.string.bookmarks_title));

        emptyView = findViewById(R.id.empty);
        // Shows a loading message until the first list arrives from the view model.
        showEmptyMessage(R.string.bookmarks_loading);

        RecyclerListView recyclerListView = findViewById(R.id.recycler);
        bookmarksAdapter = new BookmarkAdapter(this);

        recyclerListView.setMultiChoiceModeCallback(new ActionModeCallback());
        recyclerListView.setOnItemClickHandler(new RecyclerListView.OnItemClickHandler() {
            @Override
            public void onItemClick(View v, int position) {
                if (actionModeActive) {
                    // toggleSelection starts a new action mode if the adapter has none.
                    bookmarksAdapter.toggleSelection(position);
                } else {
                    Intent intent = new Intent();

                    Bookmark bookmark = bookmarksAdapter.getItem(position);
                    intent.putExtra("bookmark", bookmark);
                    // Returns the tapped bookmark as this activity's result and closes the screen.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        recyclerListView.setOnItemLongClickHandler(new RecyclerListView.OnItemLongClickHandler() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning false while already selecting leaves the long press unconsumed.
                if (actionModeActive) return false;
                bookmarksAdapter.startActionMode(position);
                return true;
            }
        });
        recyclerListView.setAdapter(bookmarksAdapter);
        recyclerListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        SwipeDismissCallback swipeDismissCallback = new SwipeDismissCallback(bookmarksAdapter);
        swipeDismissCallback.setListener(new SwipeDismissCallback.SwipeFinishedListener() {
            @Override
            public void onSwipeFinished() {
                // Sort orders are renumbered before the list is written back, so the saved order
                // matches the screen.
                BookmarksActivity.this.bookmarksAdapter.updateSortOrders();
                viewModel.replaceBookmarks(BookmarksActivity.this.bookmarksAdapter.getItems());
            }
        });
        itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(swipeDismissCallback);
        itemTouchHelper.attachToRecyclerView(recyclerListView);

        bookmarksAdapter.setDragListener(new BookmarkAdapter.OnStartDragListener() {
            @Override
            public void onStartDrag(BookmarkAdapter.BookmarkViewHolder viewHolder) {
                // Starts a drag when the adapter reports one on a row.
                itemTouchHelper.startDrag(viewHolder);
            }
        });

        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(RadarViewModel.class);
        viewModel.getBookmarks().observe(this, new androidx.lifecycle.Observer<List<Bookmark>>() {
            @Override
            public void onChanged(List<Bookmark> data) {
                bookmarksAdapter.setItems(data);
                if (data != null && data.size() > 0) {
                    hideEmptyView();
                    // Only a non-empty list can lead to the Rapid Bus prompt.
                    maybePromptRapidBusUpdate(data);
                } else {
                    // Covers both a null list and an empty one.
                    showEmptyMessage(R.string.bookmarks_none);
                    showEmptyView();
                }
            }
        });

        // Optional bookmark offered by the caller. When present, a snackbar lets the user create
        // it.
        final Bookmark candidate = getIntent().getParcelableExtra("candidateBookmark");
        if (candidate != null) {
            Snackbar snackbar = Snackbar.make(recyclerListView, candidate.getSubtitle(), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(R.string.snackbar_new_bookmark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BookmarksActivity.this, EditBookmarkActivity.class);
                    // true opens the editor in create mode, which hides its delete button.
                    intent.putExtra("new", true);
                    intent.putExtra("bookmark", candidate);
                    startActivity(intent);
                }
            });
            snackbar.show();
        }
        // Removed after use, so a later read of this Intent finds no candidate.
        getIntent().removeExtra("candidateBookmark");
    }

    /**
     * Drives the selection action mode: its menu, its title and the actions on the selected
     * bookmarks.
     */
    private class ActionModeCallback implements RecyclerListView.MultiChoiceModeListener {

        /**
         * Fills the action mode title with the number of items selected.
         *
         * @param mode The action mode whose title is being updated.
         */
        private void updateActionModeTitle(androidx.appcompat.view.ActionMode mode) {
            // Counts true entries only, so unchecked positions still held in the array are
            // ignored.
            int count = bookmarksAdapter.getCheckedCount();
            mode.setTitle(getResources().getString(R.string.bookmarks_action_mode_title, count));
        }

        @Override
        public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // false leaves the menu as it was prepared.
            return false;
        }

        @Override
        public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.edit_bookmark) {
                editSelectedBookmark();
            } else if (itemId == R.id.delete_bookmark) {
                deleteSelectedBookmarks();
            } else {
                // Other items are not consumed, and the mode stays open.
                return false;
            }
            mode.finish(); // close the ActionMode
            return true;
        }

        @Override
        public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
            // Inflates the edit and delete actions and sets the first title.
            mode.getMenuInflater().inflate(R.menu.menu_bookmarks, menu);
            updateActionModeTitle(mode);
            return true;
        }

        @Override
        public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
            // Clears the checks and the adapter's mode, so the next long press starts afresh.
            bookmarksAdapter.clearSelection();
        }

        @Override
        public void onItemCheckedStateChanged(androidx.appcompat.view.ActionMode mode, int position, boolean checked) {
            // Edit works on exactly one bookmark, so its action is hidden for any other count.
            mode.getMenu().findItem(R.id.edit_bookmark).setVisible(bookmarksAdapter.getCheckedCount() == 1);
            updateActionModeTitle(mode);
        }
    }
}
