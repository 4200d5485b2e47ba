package com.brivivio.radar;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Provides access to the local bookmark database.
 *
 * Some operations require queries to be executed on a different (async) thread.
 */
public class BookmarkRepository {
    private BookmarkDao dao;
    private LiveData<List<Bookmark>> allBookmarks;

    /**
     * Performs an async insert operation.
     */
    private static class InsertTask extends AsyncTask<Bookmark, Void, Void> {
        private BookmarkDao dao;

        InsertTask(BookmarkDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Bookmark... bookmarks)  {
            // Only the first bookmark passed in is inserted.
            Bookmark bookmark = bookmarks[0];
            // Places the new bookmark last: with orders 1 to 3 stored it gets 4, and in an empty
            // table it gets 1.
            bookmark.setSortOrder(dao.getMaxSortOrder() + 1);
            dao.insert(bookmark);
            return null;
        }
    }

    /**
     * Performs an async update operation.
     */
    private static class UpdateTask extends AsyncTask<Bookmark, Void, Void> {
        private BookmarkDao dao;

        UpdateTask(BookmarkDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Bookmark... bookmarks)  {
            // All bookmarks go to a single DAO call, which updates them in one transaction.
            dao.update(bookmarks);
            return null;
        }
    }

    /**
     * Performs an async delete operation.
     */
    private static class DeleteTask extends AsyncTask<Bookmark, Void, Void> {
        private BookmarkDao dao;

        DeleteTask(BookmarkDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Bookmark... bookmarks)  {
            dao.delete(bookmarks);
            return null;
        }
    }

    BookmarkRepository(Application application) {
        dao = BookmarkDatabase.getInstance(application).bookmarkDao();
        // The LiveData is created once and shared by every caller of getAllBookmarks.
        allBookmarks = dao.getAll();
    }

    LiveData<List<Bookmark>> getAllBookmarks() {
        return allBookmarks;
    }

    /**
     * Retrieves any Bookmark in the repository that specifies both the provided route ID and the
     * provided stop ID.
     *
     * @param routeId the route number
     * @param stopId the stop number
     * @return a live Bookmark instance, or null if one can't be found
     */
    LiveData<Bookmark> findByRouteAndStop(String routeId, String stopId) {
        return dao.findByRouteAndStop(routeId, stopId);
    }

    /**
     * Retrieves a bookmark that specifies only the provided route ID. The stop ID field should be
     * left out.
     *
     * @param routeId the route number
     * @return a live Bookmark instance, or null if one can't be found
     */
    LiveData<Bookmark> findByRouteWithoutStop(String routeId) {
        return dao.findByRouteWithoutStop(routeId);
    }

    /**
     * Retrieves a bookmark that specifies only the provided stop ID. The route ID field should be
     * left out.
     *
     * @param stopId the stop number
     * @return a live Bookmark instance, or null if one can't be found
     */
    LiveData<Bookmark> findByStopWithoutRoute(String stopId) {
        return dao.findByStopWithoutRoute(stopId);
    }

    /**
     * Writes run on AsyncTask because the DAO's blocking calls must not run on the main thread.
     * Changes reach the UI through the LiveData queries.
     */
    public void insert(final Bookmark bookmark) {
        new InsertTask(dao).execute(bookmark);
    }

    public void update(final Bookmark bookmark) {
        new UpdateTask(dao).execute(bookmark);
    }

    /**
     * All given bookmarks are updated in one transaction, for example after sort orders are
     * renumbered.
     */
    public void updateAll(final Bookmark... bookmark) {
        new UpdateTask(dao).execute(bookmark);
    }

    /**
     * The deletes succeed or fail together, since they share one transaction.
     */
    public void deleteAll(final Bookmark... bookmark) {
        new DeleteTask(dao).execute(bookmark);
    }
}
