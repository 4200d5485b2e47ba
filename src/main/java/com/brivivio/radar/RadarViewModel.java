/*
 * Gives the UI one place to read and change saved bookmarks, passing every write and lookup
 * straight to a BookmarkRepository built from the application. The full bookmark list is fetched
 * once in the constructor, so every getBookmarks call returns that same LiveData.
 */
package com.brivivio.radar;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

public class RadarViewModel extends AndroidViewModel {
    private BookmarkRepository repository;

    private LiveData<List<Bookmark>> bookmarks;

    public RadarViewModel(Application application) {
        super(application);

        repository = new BookmarkRepository(application);
        bookmarks = repository.getAllBookmarks();
    }

    LiveData<List<Bookmark>> getBookmarks() {
        return bookmarks;
    }

    public void addBookmark(Bookmark bookmark) {
        repository.insert(bookmark);
    }
    /**
     * With no arguments, an empty array is still handed to deleteAll.
     */
    public void removeBookmarks(Bookmark... bookmarks) {
        repository.deleteAll(bookmarks);
    }
    public void updateBookmark(Bookmark bookmark) {
        repository.update(bookmark);
    }

    /**
     * Converts the list to an array so it takes the same path as setBookmarks.
     */
    public void replaceBookmarks(List<Bookmark> bookmarks) {
        // An empty list becomes an empty array, so updateAll is still called, just with no
        // bookmarks.
        setBookmarks(bookmarks.toArray(new Bookmark[0]));
    }

    public void setBookmarks(Bookmark... bookmarks) {
        repository.updateAll(bookmarks);
    }

    LiveData<Bookmark> findBookmarkByRouteAndStop(String route, String stop) {
        return repository.findByRouteAndStop(route, stop);
    }

    LiveData<Bookmark> findBookmarkByRoute(String route) {
        return repository.findByRouteWithoutStop(route);
    }

    LiveData<Bookmark> findBookmarkByStop(String stop) {
        return repository.findByStopWithoutRoute(stop);
    }
}
