/*
 * Stores and reads bookmark rows in a Room database through SQL statements. Writes go through
 * three statement adapters built once in the constructor, and each write runs inside a transaction
 * that commits only if no exception is thrown. getMaxSortOrder queries at once and returns an int.
 * getAll and the three find methods return LiveData whose query reruns whenever the bookmarks
 * table is invalidated. Each read builds Bookmark objects column by column through their setters.
 */
package com.brivivio.radar;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class BookmarkDaoImpl implements BookmarkDao {
  /**
   * Shared by all adapters and queries; transactions and change tracking go through it.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Bookmark> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Bookmark> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Bookmark> updateAdapter;

  public BookmarkDaoImpl(RoomDatabase database) {
    this.database = database;
    // nullif(?, 0) turns an id of 0, which a new Bookmark has, into NULL so SQLite assigns the
    // next key. Any other id is inserted as given, and OR ABORT makes a clashing id fail the
    // statement.
    this.insertionAdapter = new EntityInsertionAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `bookmarks` (`id`,`sortOrder`,`customName`,`routeNumber`,`stopNumber`,`stopName`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Bookmark value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getSortOrder());
        // Each nullable text column is bound with bindNull when its getter returns null.
        // Placeholders 3 to 6 follow the column order of the INSERT.
        if (value.getCustomName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getCustomName());
        }
        if (value.getRouteNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getRouteNumber());
        }
        if (value.getStopNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getStopNumber());
        }
        if (value.getStopName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getStopName());
        }
      }
    };
    // Matches on id only, so the other fields of the passed Bookmark don't matter; an id with no
    // row deletes nothing.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `bookmarks` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Bookmark value) {
        statement.bindLong(1, value.getId());
      }
    };
    // Rewrites every column of the row whose id is bound last. The id is bound to both SET and
    // WHERE, so it stays the same.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bookmarks` SET `id` = ?,`sortOrder` = ?,`customName` = ?,`routeNumber` = ?,`stopNumber` = ?,`stopName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Bookmark value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getSortOrder());
        if (value.getCustomName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getCustomName());
        }
        if (value.getRouteNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getRouteNumber());
        }
        if (value.getStopNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getStopNumber());
        }
        if (value.getStopName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getStopName());
        }
        // The WHERE id: an object whose id has no row updates nothing and raises no error.
        statement.bindLong(7, value.getId());
      }
    };
  }

  @Override
  public void insert(Bookmark bookmark) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(bookmark);
      // endTransaction commits only after this mark. An exception from insert skips it, so a
      // failed insert is rolled back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Bookmark... bookmarks) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the statement once per bookmark inside this one transaction, so a throw on any of
      // them rolls back all of them.
      updateAdapter.handleMultiple(bookmarks);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Bookmark... bookmarks) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Same all-or-nothing rule as update, with one DELETE per bookmark.
      deletionAdapter.handleMultiple(bookmarks);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<Bookmark>> getAll() {
    // Rows come in ascending sortOrder, which matches the 1-based numbering the adapter's
    // updateSortOrders writes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks ORDER BY sortOrder ASC", 0);
    // The callable reruns each time the bookmarks table changes while the LiveData is active. It
    // reuses the same statement object on every run.
    return database.getInvalidationTracker().createLiveData(new String[]{"bookmarks"}, false, new Callable<List<Bookmark>>() {
      // The statement is released only when the callable itself is collected, because every rerun
      // needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<Bookmark> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
          final int _cursorIndexOfRouteNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "routeNumber");
          final int _cursorIndexOfStopNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stopNumber");
          final int _cursorIndexOfStopName = CursorUtil.getColumnIndexOrThrow(_cursor, "stopName");
          // Sized to the row count up front.
          final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Bookmark _item;
            _item = new Bookmark();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
            // setCustomName trims the text and turns a blank stored value into null, so the loaded
            // object may not echo the column exactly.
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.setRouteNumber(_cursor.getString(_cursorIndexOfRouteNumber));
            _item.setStopNumber(_cursor.getString(_cursorIndexOfStopNumber));
            _item.setStopName(_cursor.getString(_cursorIndexOfStopName));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public int getMaxSortOrder() {
    // Gets the largest sortOrder by sorting descending with LIMIT 1. An empty table gives 0, so
    // adding 1 numbers the first bookmark 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT sortOrder FROM bookmarks ORDER BY sortOrder DESC LIMIT 1", 0);
    database.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread, unlike the LiveData queries.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement is not kept, so it is released in finally even when reading throws.
      _statement.release();
    }
  }

  @Override
  public LiveData<Bookmark> findByRouteAndStop(String route, String stop) {
    // SQL = never matches NULL, so a null route or stop finds no row and the LiveData holds null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE routeNumber = ? AND stopNumber = ? LIMIT 1", 2);
    int _argIndex = 1;
    if (route == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, route);
    }
    _argIndex = 2;
    if (stop == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stop);
    }
    // The arguments were bound once above, and every rerun uses these same values.
    return database.getInvalidationTracker().createLiveData(new String[]{"bookmarks"}, false, new Callable<Bookmark>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Bookmark call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
          final int _cursorIndexOfRouteNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "routeNumber");
          final int _cursorIndexOfStopNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stopNumber");
          final int _cursorIndexOfStopName = CursorUtil.getColumnIndexOrThrow(_cursor, "stopName");
          final Bookmark _result;
          // Only the first row is read; because of LIMIT 1, any further duplicates are ignored.
          if(_cursor.moveToFirst()) {
            _result = new Bookmark();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.setRouteNumber(_cursor.getString(_cursorIndexOfRouteNumber));
            _result.setStopNumber(_cursor.getString(_cursorIndexOfStopNumber));
            _result.setStopName(_cursor.getString(_cursorIndexOfStopName));
          } else {
            // No match gives null, which observers receive as the value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public LiveData<Bookmark> findByRouteWithoutStop(String route) {
    // IS NULL limits this to route-only bookmarks; a bookmark for the same route that also has a
    // stop does not match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE routeNumber = ? AND stopNumber IS NULL LIMIT 1", 1);
    int _argIndex = 1;
    if (route == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, route);
    }
    return database.getInvalidationTracker().createLiveData(new String[]{"bookmarks"}, false, new Callable<Bookmark>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Bookmark call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
          final int _cursorIndexOfRouteNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "routeNumber");
          final int _cursorIndexOfStopNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stopNumber");
          final int _cursorIndexOfStopName = CursorUtil.getColumnIndexOrThrow(_cursor, "stopName");
          final Bookmark _result;
          if(_cursor.moveToFirst()) {
            _result = new Bookmark();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.setRouteNumber(_cursor.getString(_cursorIndexOfRouteNumber));
            _result.setStopNumber(_cursor.getString(_cursorIndexOfStopNumber));
            _result.setStopName(_cursor.getString(_cursorIndexOfStopName));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public LiveData<Bookmark> findByStopWithoutRoute(String stop) {
    // Mirrors the route-only lookup: the stop must equal the argument and the route must be NULL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE stopNumber = ? AND routeNumber IS NULL LIMIT 1", 1);
    int _argIndex = 1;
    if (stop == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, stop);
    }
    return database.getInvalidationTracker().createLiveData(new String[]{"bookmarks"}, false, new Callable<Bookmark>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public Bookmark call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sortOrder");
          final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
          final int _cursorIndexOfRouteNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "routeNumber");
          final int _cursorIndexOfStopNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "stopNumber");
          final int _cursorIndexOfStopName = CursorUtil.getColumnIndexOrThrow(_cursor, "stopName");
          final Bookmark _result;
          if(_cursor.moveToFirst()) {
            _result = new Bookmark();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            _result.setSortOrder(_cursor.getInt(_cursorIndexOfSortOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.setRouteNumber(_cursor.getString(_cursorIndexOfRouteNumber));
            _result.setStopNumber(_cursor.getString(_cursorIndexOfStopNumber));
            _result.setStopName(_cursor.getString(_cursorIndexOfStopName));
          } else {
            // A stop that only appears together with a route yields null here.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
