/*
 * Drives BookmarksActivity under Robolectric against the real bookmark database filled through
 * TestSupport. It checks the list, selection mode, drag reordering, the snackbar offering a
 * candidate bookmark and the RapidBus rename prompt. Each test stores bookmarks first, starts the
 * activity, then waits with await for the asynchronous load to show rows before acting on them.
 * Stored results are read back with awaitStored, and the database is closed through TestSupport
 * after each test.
 */
package com.brivivio.radar;

import static com.brivivio.radar.TestSupport.await;
import static com.brivivio.radar.TestSupport.awaitStored;
import static com.brivivio.radar.TestSupport.bookmark;
import static com.brivivio.radar.TestSupport.find;
import static com.brivivio.radar.TestSupport.layOut;
import static com.brivivio.radar.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {
    /**
     * One hour in milliseconds, for the 18-hour wait between prompts.
     */
    private static final long HOUR = 3600000L;

    @After
    public void closeDatabase() throws ReflectiveOperationException {
        TestSupport.closeDatabase();
    }

    private static BookmarksActivity start(Intent intent) {
        // setup() carries the activity through creation to a resumed, visible state, so its views
        // exist when a test looks them up.
        return Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
    }

    private static RecyclerListView awaitRows(BookmarksActivity activity, int count) {
        RecyclerListView list = activity.findViewById(R.id.recycler);
        // Lays the list out on each poll so rows from a finished load are attached. Both the
        // adapter count and the child count must match, so the rows are loaded and also bound.
        await(() -> {
            layOut(list);
            return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void clickAction(BookmarksActivity activity, int itemId) {
        // Searches the whole window's views, because action bar and selection-mode buttons are not
        // in the activity's layout.
        View item = find(activity.getWindow().getDecorView(), v -> v instanceof ActionMenuItemView
                && ((ActionMenuItemView) v).getItemData().getItemId() == itemId);
        assertNotNull(item);
        item.performClick();
    }

    @Test
    public void listShowsLoadingThenStoredBookmarksInOrderAndTapReturnsOne() throws Exception {
        // Stored out of order, so the list has to sort by the last argument: the order-1 bookmark
        // "Home" comes first.
        store(bookmark("9", "50913", null, 2), bookmark("14", null, "Home", 1));

        BookmarksActivity activity = start(new Intent());
        RecyclerListView list = activity.findViewById(R.id.recycler);
        TextView empty = activity.findViewById(R.id.empty);
        // Until the load finishes, the empty view shows the loading text.
        assertEquals(activity.getString(R.string.bookmarks_loading), empty.getText().toString());

        awaitRows(activity, 2);
        assertEquals(View.INVISIBLE, empty.getVisibility());
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // A custom name becomes the title, with the route as subtitle. Without one, the title
        // joins route and stop with "@" and the subtitle with "/".
        assertEquals("Home", text(first, R.id.title));
        assertEquals("Route 14", text(first, R.id.subtitle));
        assertEquals("Route 9 @ Stop #50913", text(second, R.id.title));
        assertEquals("Route 9 / Stop #50913", text(second, R.id.subtitle));
        assertEquals(View.VISIBLE, second.findViewById(R.id.subtitle).getVisibility());

        // Outside selection mode a tap returns the bookmark as the result and finishes the
        // activity.
        second.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bookmark returned = shadowOf(activity).getResultIntent().getParcelableExtra("bookmark");
        assertEquals("9", returned.getRouteNumber());
        assertEquals("50913", returned.getStopNumber());
    }

    @Test
    public void routeOnlyBookmarkHidesItsRepeatedSubtitle() throws Exception {
        store(bookmark("14", null, null, 1));
        View row = awaitRows(start(new Intent()), 1).getChildAt(0);
        assertEquals("Route 14", text(row, R.id.title));
        // For a route-only bookmark the subtitle would repeat the title "Route 14", so it is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.subtitle).getVisibility());
    }

    @Test
    public void longPressSelectsTapsToggleEditOpensTheOneAndDeleteRemovesTheSelection() throws Exception {
        store(bookmark("9", null, "A", 1), bookmark("14", null, "B", 2), bookmark("99", null, "C", 3));
        BookmarksActivity activity = start(new Intent());
        RecyclerListView list = awaitRows(activity, 3);

        // A long press starts selection mode with one row selected. The drag handles only show
        // after a layout, hence the await.
        assertTrue(list.getChildAt(0).performLongClick());
        ActionBarContextView bar = activity.findViewById(androidx.appcompat.R.id.action_context_bar);
        assertEquals(activity.getString(R.string.bookmarks_action_mode_title, 1), bar.getTitle().toString());
        await(() -> {
            layOut(list);
            return list.getChildAt(0).findViewById(R.id.handle).getVisibility() == View.VISIBLE;
        });

        // Edit with one row selected opens the editor in edit mode ("new" false) on that bookmark,
        // and the list stays open.
        clickAction(activity, R.id.edit_bookmark);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditBookmarkActivity.class.getName(), edit.getComponent().getClassName());
        assertFalse(edit.getBooleanExtra("new", true));
        assertEquals("A", ((Bookmark) edit.getParcelableExtra("bookmark")).getCustomName());
        assertFalse(activity.isFinishing());

        // In selection mode a tap toggles a row instead of returning it: rows 0 and 2 selected
        // gives a count of two.
        awaitRows(activity, 3).getChildAt(0).performLongClick();
        awaitRows(activity, 3).getChildAt(2).performClick();
        assertEquals(activity.getString(R.string.bookmarks_action_mode_title, 2), bar.getTitle().toString());
        // Idling the main looper lets the menu refresh, and with two rows selected Edit is no
        // longer shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(find(bar, v -> v instanceof ActionMenuItemView && v.isShown()
                && ((ActionMenuItemView) v).getItemData().getItemId() == R.id.edit_bookmark));
        // Two taps on row 0 deselect and reselect it, so the count is back at two and nothing was
        // returned.
        list.getChildAt(0).performClick();
        list.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.bookmarks_action_mode_title, 2), bar.getTitle().toString());
        assertFalse(activity.isFinishing());

        // Delete removes both selected rows, A and C, from the database, leaving only B, and the
        // list shrinks to one row.
        clickAction(activity, R.id.delete_bookmark);
        List<Bookmark> left = awaitStored(stored -> stored.size() == 1);
        assertEquals("B", left.get(0).getCustomName());
        awaitRows(activity, 1);
    }

    @Test
    public void dragMovesARowAndStoresTheNewOrder() throws Exception {
        store(bookmark("9", null, "A", 1), bookmark("14", null, "B", 2), bookmark("99", null, "C", 3));
        BookmarksActivity activity = start(new Intent());
        RecyclerListView list = awaitRows(activity, 3);
        list.getChildAt(0).performLongClick();

        // The drag that ItemTouchHelper runs calls its callback's onMove as the row passes
        // another, and clearView when it is dropped.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        // The callback field is private, so reflection reads it from the activity's helper.
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(
                getItemTouchHelper(activity));
        awaitRows(activity, 3);
        RecyclerView.ViewHolder a = list.findViewHolderForAdapterPosition(0);
        // Row A passes B and then C, as a drag over two rows would, and clearView on the drop
        // stores the new order.
        callback.onMove(list, a, list.findViewHolderForAdapterPosition(1));
        callback.onMove(list, a, list.findViewHolderForAdapterPosition(2));
        callback.clearView(list, a);

        // Waits until A is stored last. The order then reads B, C, A, with sort orders renumbered
        // 1 to 3.
        List<Bookmark> stored = awaitStored(s -> s.get(2).getCustomName().equals("A"));
        assertEquals("B", stored.get(0).getCustomName());
        assertEquals("C", stored.get(1).getCustomName());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, stored.get(i).getSortOrder());
        }
    }

    private static Object getItemTouchHelper(BookmarksActivity activity) throws ReflectiveOperationException {
        // itemTouchHelper is a private field of the activity, read by reflection.
        Field field = BookmarksActivity.class.getDeclaredField("itemTouchHelper");
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void candidateSnackbarOpensTheEditorInCreateMode() {
        Bookmark candidate = bookmark("99", "50913", null, 0);
        // A candidateBookmark extra makes the activity offer it in a snackbar showing route and
        // stop.
        BookmarksActivity activity = start(new Intent().putExtra("candidateBookmark", candidate));

        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Route 99 / Stop #50913", message.getText().toString());
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditBookmarkActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("new", false));
        assertEquals("99", ((Bookmark) create.getParcelableExtra("bookmark")).getRouteNumber());
        // The extra is removed once used, so the same intent doesn't offer the bookmark a second
        // time.
        assertNull(activity.getIntent().getParcelableExtra("candidateBookmark"));
    }

    private static AlertDialog awaitPromptOrNull() {
        BookmarksActivity activity = start(new Intent());
        awaitRows(activity, 2);
        // Null when no dialog was shown in this test, else the most recent one, which may be a
        // dialog shown by an earlier start.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rapidBusPromptRenamesTheOldRoutesOnYes() throws Exception {
        // "095" strips to 95, which RouteColors renames R5; route 99 has no new name.
        store(bookmark("095", "50913", null, 1), bookmark("99", null, null, 2));
        AlertDialog dialog = awaitPromptOrNull();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // Yes renames only the mapped route: the first becomes R5 and the second stays 99.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Bookmark> stored = awaitStored(s -> "R5".equals(s.get(0).getRouteNumber()));
        assertEquals("99", stored.get(1).getRouteNumber());
    }

    @Test
    public void rapidBusPromptNotTodayChangesNothingAndWaits18Hours() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        store(bookmark("43", null, null, 1), bookmark("99", null, null, 2));
        AlertDialog dialog = awaitPromptOrNull();
        // The neutral button, "not today", leaves route 43 stored as it was.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("43", awaitStored(s -> true).get(0).getRouteNumber());

        // Prompted just now: not again.
        assertSame(dialog, awaitPromptOrNull());

        // Exactly 18 hours ago is still too soon; more than 18 hours ago prompts again.
        long now = new Date().getTime();
        // A lastPrompted a minute inside the 18 hours gives no new dialog, so the latest is still
        // the first one.
        context.getSharedPreferences("TransLinkRapidBus", Context.MODE_PRIVATE).edit()
                .putLong("lastPrompted", now - 18 * HOUR + 60000).commit();
        assertSame(dialog, awaitPromptOrNull());
        // A minute past the 18 hours prompts again, with a new dialog.
        context.getSharedPreferences("TransLinkRapidBus", Context.MODE_PRIVATE).edit()
                .putLong("lastPrompted", now - 18 * HOUR - 60000).commit();
        AlertDialog again = awaitPromptOrNull();
        assertTrue(again != dialog && again.isShowing());
    }

    @Test
    public void noPromptWithoutRenamedRoutes() throws Exception {
        // Neither route 99 nor a stop-only bookmark with no route gets a new name, so no dialog is
        // shown.
        store(bookmark("99", null, null, 1), bookmark(null, "50913", null, 2));
        assertNull(awaitPromptOrNull());
    }
}
