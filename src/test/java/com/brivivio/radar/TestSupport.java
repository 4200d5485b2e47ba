package com.brivivio.radar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Waits for work that the app does off the main thread (Room, Volley) to reach the main thread,
 * and reads and writes the bookmark database the way the app's background tasks do.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Waits up to 10 s; counted in sleeps, as Robolectric's clock stands still. */
    static void await(BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (tries == 500) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static BookmarkDao dao() {
        return BookmarkDatabase.getInstance(RuntimeEnvironment.getApplication()).bookmarkDao();
    }

    /** Stores the bookmarks off the main thread, as Room requires. */
    static void store(Bookmark... bookmarks) throws InterruptedException {
        Thread thread = new Thread(() -> {
            for (Bookmark bookmark : bookmarks) {
                dao().insert(bookmark);
            }
        });
        thread.start();
        thread.join();
    }

    /** Waits until the stored bookmarks, in sort order, match, and returns them. */
    static List<Bookmark> awaitStored(Predicate<List<Bookmark>> match) {
        AtomicReference<List<Bookmark>> latest = new AtomicReference<>();
        LiveData<List<Bookmark>> all = dao().getAll();
        Observer<List<Bookmark>> observer = latest::set;
        all.observeForever(observer);
        try {
            await(() -> latest.get() != null && match.test(latest.get()));
        } finally {
            all.removeObserver(observer);
        }
        return latest.get();
    }

    static Bookmark bookmark(String route, String stop, String customName, int sortOrder) {
        Bookmark bookmark = new Bookmark();
        bookmark.setRouteNumber(route);
        bookmark.setStopNumber(stop);
        bookmark.setCustomName(customName);
        bookmark.setSortOrder(sortOrder);
        return bookmark;
    }

    /**
     * Each test gets a new application, so the database and the view model factory, singletons
     * that hold the application, are closed and forgotten.
     */
    static void closeDatabase() throws ReflectiveOperationException {
        Field instance = BookmarkDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        BookmarkDatabase database = (BookmarkDatabase) instance.get(null);
        if (database != null) {
            database.close();
            instance.set(null, null);
        }
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** The first view under root that matches, or null. */
    static View find(View root, Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the view out on a phone-sized screen, so that a list binds its rows. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
