/*
 * Drives EditBookmarkActivity under Robolectric in create mode and edit mode, which the boolean
 * "new" extra selects, and checks what saving, the keyboard's Done action, cancelling and deleting
 * leave in the bookmark database. Bookmarks are seeded and read back through TestSupport, which
 * waits for Room's background work to reach the main thread.
 */
package com.brivivio.radar;

import static com.brivivio.radar.TestSupport.awaitStored;
import static com.brivivio.radar.TestSupport.bookmark;
import static com.brivivio.radar.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditBookmarkActivityTest {

    /**
     * Each test gets a new application, so the database singleton tied to the previous one is
     * closed and dropped here.
     */
    @After
    public void closeDatabase() throws ReflectiveOperationException {
        TestSupport.closeDatabase();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and
     * filled from the intent before the test reads them.
     */
    private static EditBookmarkActivity start(boolean isNew, Bookmark bookmark) {
        Intent intent = new Intent().putExtra("new", isNew).putExtra("bookmark", bookmark);
        return Robolectric.buildActivity(EditBookmarkActivity.class, intent).setup().get();
    }

    /**
     * Returns the copy read back from the database rather than the one built here, so edits and
     * deletes refer to the stored row.
     */
    private static Bookmark storedOne(String customName) throws Exception {
        store(bookmark("9", "50913", customName, 1));
        return awaitStored(s -> s.size() == 1).get(0);
    }

    @Test
    public void createModeSavesANewBookmarkLastWithTheTypedName() throws Exception {
        // Existing sort orders are 1 and 5, so the new bookmark is expected at 6, one past the
        // highest, and not at 3, the count.
        store(bookmark("14", null, null, 1), bookmark("99", null, null, 5));
        EditBookmarkActivity activity = start(true, bookmark(null, "50913", null, 0));
        assertEquals(activity.getString(R.string.new_bookmark_title), activity.getTitle().toString());
        assertEquals("Stop #50913", activity.getSupportActionBar().getSubtitle().toString());
        EditText name = activity.findViewById(R.id.name_field);
        assertEquals("Stop #50913", name.getHint().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.delete_button).getVisibility());

        // The surrounding spaces are expected to be trimmed away before the name is stored.
        name.setText("  Work ");
        activity.findViewById(R.id.save_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Bookmark> stored = awaitStored(s -> s.size() == 3);
        assertEquals("Work", stored.get(2).getCustomName());
        assertEquals(6, stored.get(2).getSortOrder());
    }

    @Test
    public void editModeRenamesOnDoneAndABlankNameFallsBackToTheTitle() throws Exception {
        EditBookmarkActivity activity = start(false, storedOne("Old"));
        assertEquals(activity.getString(R.string.edit_bookmark_title), activity.getTitle().toString());
        EditText name = activity.findViewById(R.id.name_field);
        assertEquals("Old", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete_button).getVisibility());

        name.setText("New");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(activity.isFinishing());
        assertEquals("New", awaitStored(s -> "New".equals(s.get(0).getCustomName())).get(0).getDisplayName());

        activity = start(false, awaitStored(s -> true).get(0));
        ((EditText) activity.findViewById(R.id.name_field)).setText("   ");
        // A name of only spaces is stored as a null custom name, and the display name then falls
        // back to the route and stop, here "Route 9 @ Stop #50913".
        activity.findViewById(R.id.save_button).performClick();
        Bookmark renamed = awaitStored(s -> s.get(0).getCustomName() == null).get(0);
        assertEquals("Route 9 @ Stop #50913", renamed.getDisplayName());
    }

    @Test
    public void deleteRemovesTheBookmarkAndCancelStoresNothing() throws Exception {
        Bookmark bookmark = storedOne(null);
        EditBookmarkActivity activity = start(false, bookmark);
        ((EditText) activity.findViewById(R.id.name_field)).setText("Ignored");
        // Cancel finishes with RESULT_CANCELED even though the name field was changed.
        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = start(false, bookmark);
        activity.findViewById(R.id.delete_button).performClick();
        assertTrue(activity.isFinishing());
        // Passes only once the observed list is empty; awaitStored fails the test after about 10 s
        // otherwise.
        awaitStored(List::isEmpty);
    }

    @Test
    public void editModeWithoutABookmarkToastsAndCloses() {
        // Edit mode with no "bookmark" extra has nothing to edit, so the activity toasts and
        // finishes during setup.
        EditBookmarkActivity activity = Robolectric.buildActivity(EditBookmarkActivity.class,
                new Intent().putExtra("new", false)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.edit_bookmark_missing_bookmark_message),
                ShadowToast.getTextOfLatestToast());
    }
}
