/*
 * Declares bookmark storage operations: single inserts, batch updates and deletes, the highest
 * sort order, and live queries for all rows or one match.
 */
package com.brivivio.radar;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Data access operations for bookmarks.
 */
public interface BookmarkDao {
    void insert(Bookmark bookmark);

    void update(Bookmark... bookmarks);

    void delete(Bookmark... bookmarks);

    LiveData<List<Bookmark>> getAll();

    int getMaxSortOrder();

    LiveData<Bookmark> findByRouteAndStop(String route, String stop);

    LiveData<Bookmark> findByRouteWithoutStop(String route);

    LiveData<Bookmark> findByStopWithoutRoute(String stop);
}
