/*
 * Maps the User, Weighing and Settings model objects to and from SQLite rows through a
 * RoomDatabase. The constructor builds one reusable statement adapter per write operation, and
 * each public write method wraps its adapter call in a transaction. Each read method returns
 * LiveData that re-runs its query whenever the InvalidationTracker reports a change to the tables
 * it watches. loadUserAndWeighings reads one user row and then fills that user's weighing list
 * through fetchWeighingsForUsers, all inside one transaction. The three type converters translate
 * dates, sexes and activity levels to and from Long values in both directions.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;

import com.melrobex.sencorhealth.model.ActivityLevel;
import com.melrobex.sencorhealth.model.Sex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DaoAccess_Impl implements DaoAccess {
  /**
   * Every adapter, shared statement and query in this class runs against this database, so all of
   * them share its transactions and its invalidation tracker.
   */
  private final RoomDatabase db;

  /**
   * Holds the prepared INSERT for User rows; insertUser uses it to get back the new row id.
   */
  private final EntityInsertionAdapter insertionAdapterOfUser;

  private final EntityInsertionAdapter insertionAdapterOfWeighing;

  private final EntityInsertionAdapter insertionAdapterOfSettings;

  /**
   * Deletes match on the id column alone, so every other field of the object passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter deletionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter deletionAdapterOfWeighing;

  /**
   * Rewrites every column of the User row whose id equals the object's id; a row with no matching
   * id is left unchanged and nothing is inserted.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter updateAdapterOfSettings;

  /**
   * Removes every User row with no WHERE clause; the statement is pooled, so callers must release
   * it after they acquire it.
   */
  private final SharedSQLiteStatement nukeUsersStatement;

  private final SharedSQLiteStatement nukeSettingsStatement;

  /**
   * Builds all adapters up front so their SQL is compiled lazily and reused on later calls instead
   * of being rebuilt each time.
   */
  public DaoAccess_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object that has not been saved yet does
        // not insert a literal 0 key. OR ABORT makes a constraint conflict throw, and the caller's
        // transaction then rolls back.
        return "INSERT OR ABORT INTO `User`(`id`,`userId`,`name`,`birth_date`,`height`,`targetWeight`,`sex`,`activityLevel`,`isGoogleFitActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      // Binds values in the same order as the column list in createQuery; reordering either one
      // alone would write values into the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // Date of birth goes through DateTypeConverter; a null result is bound as SQL NULL instead
        // of being unboxed, which would throw.
        final Long _tmp;
        _tmp = DateTypeConverter.toLong(value.getDateOfBirth());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        stmt.bindLong(5, value.getHeight());
        stmt.bindLong(6, value.getTargetWeight());
        final Long _tmp_1;
        _tmp_1 = SexTypeConverter.toLong(value.getSex());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = ActivityLevelTypeConverter.toLong(value.getActivityLevel());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers turn any
        // nonzero value back into true.
        final int _tmp_3;
        _tmp_3 = value.isGoogleFitActive() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
      }
    };
    this.insertionAdapterOfWeighing = new EntityInsertionAdapter<Weighing>(__db) {
      @Override
      public String createQuery() {
        // Uses the same nullif(?, 0) rule as the User insert, so a Weighing with id 0 does not
        // insert a literal 0 key.
        return "INSERT OR ABORT INTO `Weighing`(`id`,`userId`,`weight`,`bodyFat`,`visceralFat`,`bodyWater`,`muscleMass`,`bones`,`bmi`,`bmr`,`amr`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Weighing value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        stmt.bindDouble(3, value.getWeight());
        stmt.bindDouble(4, value.getBodyFat());
        stmt.bindDouble(5, value.getVisceralFat());
        stmt.bindDouble(6, value.getBodyWater());
        stmt.bindDouble(7, value.getMuscleMass());
        stmt.bindDouble(8, value.getBones());
        stmt.bindDouble(9, value.getBmi());
        // bmr and amr are bound as integers, while the other body measurements are bound as
        // doubles.
        stmt.bindLong(10, value.getBmr());
        stmt.bindLong(11, value.getAmr());
        final Long _tmp;
        _tmp = DateTypeConverter.toLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp);
        }
      }
    };
    // Settings inserts follow the same pattern: an id of 0 becomes NULL and a null deviceUuid is
    // bound as SQL NULL.
    this.insertionAdapterOfSettings = new EntityInsertionAdapter<Settings>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `Settings`(`id`,`currentUser`,`deviceUuid`,`isMetric`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Settings value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCurrentUser());
        if (value.getDeviceUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceUuid());
        }
        final int _tmp;
        _tmp = value.isMetric() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `User` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.deletionAdapterOfWeighing = new EntityDeletionOrUpdateAdapter<Weighing>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Weighing` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Weighing value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The statement has ten placeholders: the first nine set the columns, and the tenth fills
        // the WHERE clause with the same id, so the row keeps its key.
        return "UPDATE OR ABORT `User` SET `id` = ?,`userId` = ?,`name` = ?,`birth_date` = ?,`height` = ?,`targetWeight` = ?,`sex` = ?,`activityLevel` = ?,`isGoogleFitActive` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getUserId());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final Long _tmp;
        _tmp = DateTypeConverter.toLong(value.getDateOfBirth());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        stmt.bindLong(5, value.getHeight());
        stmt.bindLong(6, value.getTargetWeight());
        final Long _tmp_1;
        _tmp_1 = SexTypeConverter.toLong(value.getSex());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = ActivityLevelTypeConverter.toLong(value.getActivityLevel());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        final int _tmp_3;
        _tmp_3 = value.isGoogleFitActive() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        // The WHERE id is bound from getId(), the same value as placeholder 1. Changing an
        // object's id before updating therefore targets the row with the new id, not the old one.
        stmt.bindLong(10, value.getId());
      }
    };
    this.updateAdapterOfSettings = new EntityDeletionOrUpdateAdapter<Settings>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Settings` SET `id` = ?,`currentUser` = ?,`deviceUuid` = ?,`isMetric` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Settings value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCurrentUser());
        if (value.getDeviceUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDeviceUuid());
        }
        final int _tmp;
        _tmp = value.isMetric() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // Placeholder 5 selects the row by the current id, mirroring the User update.
        stmt.bindLong(5, value.getId());
      }
    };
    this.nukeUsersStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every User row is removed. Weighing rows are not touched by
        // this statement.
        final String _query = "DELETE FROM User";
        return _query;
      }
    };
    this.nukeSettingsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Settings";
        return _query;
      }
    };
  }

  @Override
  public Long insertUser(final User module) {
    Long _result;
    // Runs the insert inside a transaction. If insertAndReturnId throws, setTransactionSuccessful
    // is skipped and endTransaction in the finally block rolls the insert back.
    db.beginTransaction();
    try {
      // The returned Long is the row id the database assigned, or the given id when it was
      // nonzero.
      _result = insertionAdapterOfUser.insertAndReturnId(module);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Long insertWeighing(final Weighing module) {
    Long _result;
    db.beginTransaction();
    try {
      _result = insertionAdapterOfWeighing.insertAndReturnId(module);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public Long insertSettings(final Settings module) {
    Long _result;
    db.beginTransaction();
    try {
      _result = insertionAdapterOfSettings.insertAndReturnId(module);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteUser(final User module) {
    db.beginTransaction();
    try {
      // handle binds each object's id and runs the DELETE; a missing row is not an error.
      deletionAdapterOfUser.handle(module);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteWeighing(final Weighing module) {
    db.beginTransaction();
    try {
      deletionAdapterOfWeighing.handle(module);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateUser(final User module) {
    db.beginTransaction();
    try {
      // Runs the full-row UPDATE; because it uses OR ABORT, a constraint violation throws and the
      // transaction is rolled back.
      updateAdapterOfUser.handle(module);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateSettings(final Settings module) {
    db.beginTransaction();
    try {
      updateAdapterOfSettings.handle(module);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void nukeUsers() {
    // The statement is taken from the shared pool before the transaction opens. It is returned in
    // the finally block even when the delete throws, so the pool does not lose it.
    final SupportSQLiteStatement _stmt = nukeUsersStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Release happens after endTransaction, so the statement is not reused while this
      // transaction is still open.
      nukeUsersStatement.release(_stmt);
    }
  }

  @Override
  public void nukeSettings() {
    // Uses the same acquire, run and release order as nukeUsers, applied to the Settings table.
    final SupportSQLiteStatement _stmt = nukeSettingsStatement.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      nukeSettingsStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<User>> fetchAllUsers() {
    // Orders rows by id ascending, so the list follows the primary-key order.
    final String _sql = "SELECT * FROM User ORDER BY id ASC";
    // The query object is acquired once per call and reused by every later recompute. It is
    // released only when this LiveData holder is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<User>>() {
      // Keeping the observer in a field keeps it strongly reachable for as long as this holder
      // lives, which matters because the tracker only holds it weakly.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<User> compute() {
        // The observer is created on the first compute only, so later recomputes do not register
        // duplicates.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("User") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // A change to the User table marks the LiveData invalid, which schedules compute to
              // run again and publish a fresh list.
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          // getColumnIndexOrThrow fails right away if the table lacks a column, instead of reading
          // the wrong index later.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDateOfBirth = _cursor.getColumnIndexOrThrow("birth_date");
          final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
          final int _cursorIndexOfTargetWeight = _cursor.getColumnIndexOrThrow("targetWeight");
          final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
          final int _cursorIndexOfActivityLevel = _cursor.getColumnIndexOrThrow("activityLevel");
          final int _cursorIndexOfGoogleFitActive = _cursor.getColumnIndexOrThrow("isGoogleFitActive");
          // Presizes the list to the row count; an empty table yields an empty list, not null.
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Date _tmpDateOfBirth;
            final Long _tmp;
            // isNull is checked before getLong so that a NULL birth date reaches the converter as
            // null instead of a number.
            if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateOfBirth);
            }
            _tmpDateOfBirth = DateTypeConverter.toDate(_tmp);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpTargetWeight;
            _tmpTargetWeight = _cursor.getInt(_cursorIndexOfTargetWeight);
            final Sex _tmpSex;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSex)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfSex);
            }
            _tmpSex = SexTypeConverter.toSex(_tmp_1);
            final ActivityLevel _tmpActivityLevel;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfActivityLevel)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfActivityLevel);
            }
            _tmpActivityLevel = ActivityLevelTypeConverter.toActivityLevel(_tmp_2);
            final boolean _tmpIsGoogleFitActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfGoogleFitActive);
            // Reverses the 1/0 encoding used on insert: any nonzero stored value becomes true.
            _tmpIsGoogleFitActive = _tmp_3 != 0;
            _item = new User(_tmpId,_tmpUserId,_tmpName,_tmpDateOfBirth,_tmpHeight,_tmpTargetWeight,_tmpSex,_tmpActivityLevel,_tmpIsGoogleFitActive);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<User> getUser(int id) {
    // The parameter is matched against the userId column, not the id primary key. A caller passing
    // a row id would get the wrong user or none.
    final String _sql = "SELECT * FROM User WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData<User>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected User compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("User") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDateOfBirth = _cursor.getColumnIndexOrThrow("birth_date");
          final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
          final int _cursorIndexOfTargetWeight = _cursor.getColumnIndexOrThrow("targetWeight");
          final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
          final int _cursorIndexOfActivityLevel = _cursor.getColumnIndexOrThrow("activityLevel");
          final int _cursorIndexOfGoogleFitActive = _cursor.getColumnIndexOrThrow("isGoogleFitActive");
          final User _result;
          // Only the first matching row is used; without an ORDER BY, which row comes first when
          // several share a userId is not fixed by this query.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Date _tmpDateOfBirth;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateOfBirth);
            }
            _tmpDateOfBirth = DateTypeConverter.toDate(_tmp);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final int _tmpTargetWeight;
            _tmpTargetWeight = _cursor.getInt(_cursorIndexOfTargetWeight);
            final Sex _tmpSex;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSex)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfSex);
            }
            _tmpSex = SexTypeConverter.toSex(_tmp_1);
            final ActivityLevel _tmpActivityLevel;
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfActivityLevel)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfActivityLevel);
            }
            _tmpActivityLevel = ActivityLevelTypeConverter.toActivityLevel(_tmp_2);
            final boolean _tmpIsGoogleFitActive;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfGoogleFitActive);
            _tmpIsGoogleFitActive = _tmp_3 != 0;
            _result = new User(_tmpId,_tmpUserId,_tmpName,_tmpDateOfBirth,_tmpHeight,_tmpTargetWeight,_tmpSex,_tmpActivityLevel,_tmpIsGoogleFitActive);
          } else {
            // When no row matches, the LiveData emits null, so observers must handle a missing
            // user.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<UserAndWeighings> loadUserAndWeighings(int id) {
    final String _sql = "SELECT * from User WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return new ComputableLiveData<UserAndWeighings>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected UserAndWeighings compute() {
        if (_observer == null) {
          // Watches both tables, so adding or deleting a weighing refreshes this result even when
          // the User row is unchanged.
          _observer = new InvalidationTracker.Observer("Weighing", "User") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The user read and the weighing read share one transaction, so both come from the same
        // snapshot of the database.
        db.beginTransaction();
        try {
          final Cursor _cursor = db.query(_statement);
          try {
            // Maps a user's userId, boxed as Long, to its list of weighings. The lists are created
            // empty while the user row is read, and only filled by fetchWeighingsForUsers.
            final ArrayMap<Long, ArrayList<Weighing>> _collectionWeighings = new ArrayMap<Long, ArrayList<Weighing>>();
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfDateOfBirth = _cursor.getColumnIndexOrThrow("birth_date");
            final int _cursorIndexOfHeight = _cursor.getColumnIndexOrThrow("height");
            final int _cursorIndexOfTargetWeight = _cursor.getColumnIndexOrThrow("targetWeight");
            final int _cursorIndexOfSex = _cursor.getColumnIndexOrThrow("sex");
            final int _cursorIndexOfActivityLevel = _cursor.getColumnIndexOrThrow("activityLevel");
            final int _cursorIndexOfGoogleFitActive = _cursor.getColumnIndexOrThrow("isGoogleFitActive");
            final UserAndWeighings _result;
            if(_cursor.moveToFirst()) {
              final User _tmpUser;
              // The User is built unless every one of its columns is NULL; only a row with all
              // columns NULL leaves user as null.
              if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfDateOfBirth) && _cursor.isNull(_cursorIndexOfHeight) && _cursor.isNull(_cursorIndexOfTargetWeight) && _cursor.isNull(_cursorIndexOfSex) && _cursor.isNull(_cursorIndexOfActivityLevel) && _cursor.isNull(_cursorIndexOfGoogleFitActive)) ) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpUserId;
                _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final Date _tmpDateOfBirth;
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfDateOfBirth)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getLong(_cursorIndexOfDateOfBirth);
                }
                _tmpDateOfBirth = DateTypeConverter.toDate(_tmp);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                final int _tmpTargetWeight;
                _tmpTargetWeight = _cursor.getInt(_cursorIndexOfTargetWeight);
                final Sex _tmpSex;
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfSex)) {
                  _tmp_1 = null;
                } else {
                  _tmp_1 = _cursor.getLong(_cursorIndexOfSex);
                }
                _tmpSex = SexTypeConverter.toSex(_tmp_1);
                final ActivityLevel _tmpActivityLevel;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfActivityLevel)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfActivityLevel);
                }
                _tmpActivityLevel = ActivityLevelTypeConverter.toActivityLevel(_tmp_2);
                final boolean _tmpIsGoogleFitActive;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfGoogleFitActive);
                _tmpIsGoogleFitActive = _tmp_3 != 0;
                _tmpUser = new User(_tmpId,_tmpUserId,_tmpName,_tmpDateOfBirth,_tmpHeight,_tmpTargetWeight,_tmpSex,_tmpActivityLevel,_tmpIsGoogleFitActive);
              }  else  {
                _tmpUser = null;
              }
              _result = new UserAndWeighings();
              // Keys the map by userId, the column weighings point to. For example, userId 7
              // yields an entry 7 mapped to an empty list, and this same list object is stored in
              // _result.weighings.
              if (!_cursor.isNull(_cursorIndexOfUserId)) {
                final Long _tmpKey;
                _tmpKey = _cursor.getLong(_cursorIndexOfUserId);
                ArrayList<Weighing> _tmpWeighingsList = _collectionWeighings.get(_tmpKey);
                if (_tmpWeighingsList == null) {
                  _tmpWeighingsList = new ArrayList<Weighing>();
                  _collectionWeighings.put(_tmpKey, _tmpWeighingsList);
                }
                // Because the list is shared by reference, filling it later in
                // fetchWeighingsForUsers also fills _result.weighings without copying anything
                // back.
                _result.weighings = _tmpWeighingsList;
              }
              _result.user = _tmpUser;
            } else {
              // With no matching user the map stays empty, so fetchWeighingsForUsers returns at
              // once and the LiveData emits null.
              _result = null;
            }
            // This must run after the user row is read, because it only fills lists for keys
            // already in the map. It must also run before setTransactionSuccessful so that it
            // stays inside the same snapshot.
            fetchWeighingsForUsers(_collectionWeighings);
            db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<Settings> loadSettings() {
    // LIMIT 1 means at most one Settings row is read; any further rows are ignored.
    final String _sql = "SELECT * FROM Settings LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Settings>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Settings compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Settings") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfCurrentUser = _cursor.getColumnIndexOrThrow("currentUser");
          final int _cursorIndexOfDeviceUuid = _cursor.getColumnIndexOrThrow("deviceUuid");
          final int _cursorIndexOfIsMetric = _cursor.getColumnIndexOrThrow("isMetric");
          final Settings _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpCurrentUser;
            _tmpCurrentUser = _cursor.getInt(_cursorIndexOfCurrentUser);
            final String _tmpDeviceUuid;
            _tmpDeviceUuid = _cursor.getString(_cursorIndexOfDeviceUuid);
            final boolean _tmpIsMetric;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsMetric);
            _tmpIsMetric = _tmp != 0;
            _result = new Settings(_tmpId,_tmpCurrentUser,_tmpDeviceUuid,_tmpIsMetric);
          } else {
            // An empty Settings table produces null rather than a default object.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Appends each Weighing row to the list stored under its userId in _map. It changes the lists in
   * place and never adds or removes map keys.
   */
  private void fetchWeighingsForUsers(final ArrayMap<Long, ArrayList<Weighing>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    // An empty map returns without querying, since an IN () list with no values would not be valid
    // SQL.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // 999 is the well-known default cap on bound parameters in an SQLite statement, so larger key
    // sets are split into chunks first.
    if (_map.size() > 999) {
      // Each chunk map holds the same list objects as _map, so filling a chunk fills the caller's
      // lists. For example, 2500 keys are handled as chunks of 999, 999 and 502.
      ArrayMap<Long, ArrayList<Weighing>> _tmpInnerMap = new ArrayMap<>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          // Each recursive call gets at most 999 keys, so it skips this branch and goes straight
          // to the query path.
          fetchWeighingsForUsers(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the leftover keys that did not fill a whole chunk; when the size is an exact
      // multiple of 999, _tmpIndex is 0 and no empty call is made.
      if (_tmpIndex > 0) {
        fetchWeighingsForUsers(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`userId`,`weight`,`bodyFat`,`visceralFat`,`bodyWater`,`muscleMass`,`bones`,`bmi`,`bmr`,`amr`,`date` FROM `Weighing` WHERE `userId` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one comma-separated ? per key, so the placeholder count always equals the number of
    // keys bound below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set iteration order. That order does not affect the result, because IN
    // only tests whether a value is a member.
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = db.query(_stmt);
    try {
      // getColumnIndex returns -1 instead of throwing; in that case no rows can be matched to
      // keys, so the lists stay as they were.
      final int _itemKeyIndex = _cursor.getColumnIndex("userId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId");
      final int _cursorIndexOfWeight = _cursor.getColumnIndexOrThrow("weight");
      final int _cursorIndexOfBodyFat = _cursor.getColumnIndexOrThrow("bodyFat");
      final int _cursorIndexOfVisceralFat = _cursor.getColumnIndexOrThrow("visceralFat");
      final int _cursorIndexOfBodyWater = _cursor.getColumnIndexOrThrow("bodyWater");
      final int _cursorIndexOfMuscleMass = _cursor.getColumnIndexOrThrow("muscleMass");
      final int _cursorIndexOfBones = _cursor.getColumnIndexOrThrow("bones");
      final int _cursorIndexOfBmi = _cursor.getColumnIndexOrThrow("bmi");
      final int _cursorIndexOfBmr = _cursor.getColumnIndexOrThrow("bmr");
      final int _cursorIndexOfAmr = _cursor.getColumnIndexOrThrow("amr");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      while(_cursor.moveToNext()) {
        // Rows with a NULL userId cannot map to any key and are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final Long _tmpKey;
          _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<Weighing> _tmpRelation = _map.get(_tmpKey);
          // Skips rows whose userId is not a key in this map, so each list only receives its own
          // user's weighings.
          if (_tmpRelation != null) {
            final Weighing _item_1;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final double _tmpWeight;
            _tmpWeight = _cursor.getDouble(_cursorIndexOfWeight);
            final double _tmpBodyFat;
            _tmpBodyFat = _cursor.getDouble(_cursorIndexOfBodyFat);
            final double _tmpVisceralFat;
            _tmpVisceralFat = _cursor.getDouble(_cursorIndexOfVisceralFat);
            final double _tmpBodyWater;
            _tmpBodyWater = _cursor.getDouble(_cursorIndexOfBodyWater);
            final double _tmpMuscleMass;
            _tmpMuscleMass = _cursor.getDouble(_cursorIndexOfMuscleMass);
            final double _tmpBones;
            _tmpBones = _cursor.getDouble(_cursorIndexOfBones);
            final double _tmpBmi;
            _tmpBmi = _cursor.getDouble(_cursorIndexOfBmi);
            final int _tmpBmr;
            _tmpBmr = _cursor.getInt(_cursorIndexOfBmr);
            final int _tmpAmr;
            _tmpAmr = _cursor.getInt(_cursorIndexOfAmr);
            final Date _tmpDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateTypeConverter.toDate(_tmp);
            // The constructor takes its arguments in its own order (userId, weight, visceralFat,
            // bodyFat, bodyWater, muscleMass, bones, bmr, amr, bmi, date), which differs from the
            // column order. Any change to either must keep the two aligned.
            _item_1 = new Weighing(_tmpUserId,_tmpWeight,_tmpVisceralFat,_tmpBodyFat,_tmpBodyWater,_tmpMuscleMass,_tmpBones,_tmpBmr,_tmpAmr,_tmpBmi,_tmpDate);
            // The constructor has no id parameter, so the primary key is set afterwards, letting
            // the object be deleted or updated by id later.
            _item_1.setId(_tmpId);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
