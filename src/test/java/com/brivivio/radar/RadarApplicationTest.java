/*
 * Starts the real application under Robolectric and checks that it sets the default time zone to
 * America/Vancouver and that BookmarksActivity, with no stored bookmarks, shows its empty message.
 */
package com.brivivio.radar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class RadarApplicationTest {

    @After
    public void closeDatabase() throws ReflectiveOperationException {
        TestSupport.closeDatabase();
    }

    @Test
    public void appStartsInVancouverTimeOnTheEmptyBookmarkList() {
        assertEquals(RadarApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("America/Vancouver", TimeZone.getDefault().getID());

        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();
        TextView empty = activity.findViewById(R.id.empty);
        // The empty text is set only when the bookmark query reaches the main thread, so the test
        // waits for it instead of reading it straight after setup.
        TestSupport.await(() -> empty.getText().toString().equals(activity.getString(R.string.bookmarks_none)));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
