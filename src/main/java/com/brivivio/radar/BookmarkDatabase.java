/*
 * Keeps one Room database, stored under the name "bookmarks", for the whole process, built on
 * first request and shared after that, and hands out bookmark DAOs bound to it.
 */
package com.brivivio.radar;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database, holding the one table of bookmarks.
 */
@Database(entities = {Bookmark.class}, version = 1, exportSchema = false)
public abstract class BookmarkDatabase extends RoomDatabase {
    private static BookmarkDatabase instance;

    // Synchronized so that two first calls at once can't build two databases; the application
    // context keeps the instance from holding an activity.
    public static synchronized BookmarkDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(),
                    BookmarkDatabase.class, "bookmarks").build();
        }
        return instance;
    }

    public BookmarkDao bookmarkDao() {
        // Each call makes a new DAO object, all working on this one database.
        return new BookmarkDaoImpl(this);
    }
}
