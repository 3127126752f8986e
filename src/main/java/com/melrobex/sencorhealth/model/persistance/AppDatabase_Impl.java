/*
 * Implements the declared database. createOpenHelper wires a RoomOpenHelper delegate that creates
 * the three tables on first open. On every open it switches on foreign keys and starts
 * invalidation tracking, and after a migration it checks each table's columns, keys and indices
 * against the expected schema. clearAllTables empties the tables off the main thread. daoAccess
 * lazily builds one DaoAccess_Impl that all callers share.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room database of the User, Weighing and Settings tables, schema version 10. Opening checks the
 * stored identity hash, and after a migration each table is compared with the expected schema.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Declared volatile so that the unlocked read in daoAccess sees a fully built instance.
   */
  private volatile DaoAccess _daoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 10 is the schema version; an older stored version triggers migrations, followed by
    // validateMigration.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // userId is a plain column here, while the id column is the key that Weighing references.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `User` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `name` TEXT, `birth_date` INTEGER, `height` INTEGER NOT NULL, `targetWeight` INTEGER NOT NULL, `sex` INTEGER, `activityLevel` INTEGER, `isGoogleFitActive` INTEGER NOT NULL)");
        // Deleting a user deletes that user's weighings, but SQLite applies the cascade only while
        // foreign keys are switched on, as onOpen does.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Weighing` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `weight` REAL NOT NULL, `bodyFat` REAL NOT NULL, `visceralFat` REAL NOT NULL, `bodyWater` REAL NOT NULL, `muscleMass` REAL NOT NULL, `bones` REAL NOT NULL, `bmi` REAL NOT NULL, `bmr` INTEGER NOT NULL, `amr` INTEGER NOT NULL, `date` INTEGER, FOREIGN KEY(`userId`) REFERENCES `User`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The index lets the cascade and per-user lookups find a user's weighings without scanning
        // the whole table.
        _db.execSQL("CREATE  INDEX `index_Weighing_userId` ON `Weighing` (`userId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Settings` (`id` INTEGER NOT NULL, `currentUser` INTEGER NOT NULL, `deviceUuid` TEXT, `isMetric` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash, which RoomOpenHelper compares on later opens to
        // detect a schema that the code does not match.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6f1c9e2a4b8d3f507a1e2c9b4d6f8a03\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used by destructive migration, which drops all tables and then recreates them.
        _db.execSQL("DROP TABLE IF EXISTS `User`");
        _db.execSQL("DROP TABLE IF EXISTS `Weighing`");
        _db.execSQL("DROP TABLE IF EXISTS `Settings`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the builder's callbacks after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Weighing has a foreign key, and SQLite enforces foreign keys only when this is on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's bookkeeping on this connection, which later change notifications
        // rely on.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column takes the name, type, not-null flag and primary-key position; 1 marks the only
        // key column and 0 the others.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(9);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUser.put("birth_date", new TableInfo.Column("birth_date", "INTEGER", false, 0));
        _columnsUser.put("height", new TableInfo.Column("height", "INTEGER", true, 0));
        _columnsUser.put("targetWeight", new TableInfo.Column("targetWeight", "INTEGER", true, 0));
        _columnsUser.put("sex", new TableInfo.Column("sex", "INTEGER", false, 0));
        _columnsUser.put("activityLevel", new TableInfo.Column("activityLevel", "INTEGER", false, 0));
        _columnsUser.put("isGoogleFitActive", new TableInfo.Column("isGoogleFitActive", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("User", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "User");
        // Any difference in columns, keys or indices aborts the open, and the message shows both
        // schemas.
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle User(com.melrobex.sencorhealth.model.persistance.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsWeighing = new HashMap<String, TableInfo.Column>(12);
        _columnsWeighing.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWeighing.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0));
        _columnsWeighing.put("weight", new TableInfo.Column("weight", "REAL", true, 0));
        _columnsWeighing.put("bodyFat", new TableInfo.Column("bodyFat", "REAL", true, 0));
        _columnsWeighing.put("visceralFat", new TableInfo.Column("visceralFat", "REAL", true, 0));
        _columnsWeighing.put("bodyWater", new TableInfo.Column("bodyWater", "REAL", true, 0));
        _columnsWeighing.put("muscleMass", new TableInfo.Column("muscleMass", "REAL", true, 0));
        _columnsWeighing.put("bones", new TableInfo.Column("bones", "REAL", true, 0));
        _columnsWeighing.put("bmi", new TableInfo.Column("bmi", "REAL", true, 0));
        _columnsWeighing.put("bmr", new TableInfo.Column("bmr", "INTEGER", true, 0));
        _columnsWeighing.put("amr", new TableInfo.Column("amr", "INTEGER", true, 0));
        _columnsWeighing.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWeighing = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, the delete action, the update action, the child
        // columns and the parent columns, matching the CREATE statement.
        _foreignKeysWeighing.add(new TableInfo.ForeignKey("User", "CASCADE", "NO ACTION",Arrays.asList("userId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesWeighing = new HashSet<TableInfo.Index>(1);
        // false means the index is non-unique, as in the CREATE INDEX statement.
        _indicesWeighing.add(new TableInfo.Index("index_Weighing_userId", false, Arrays.asList("userId")));
        final TableInfo _infoWeighing = new TableInfo("Weighing", _columnsWeighing, _foreignKeysWeighing, _indicesWeighing);
        final TableInfo _existingWeighing = TableInfo.read(_db, "Weighing");
        if (! _infoWeighing.equals(_existingWeighing)) {
          throw new IllegalStateException("Migration didn't properly handle Weighing(com.melrobex.sencorhealth.model.persistance.Weighing).\n"
                  + " Expected:\n" + _infoWeighing + "\n"
                  + " Found:\n" + _existingWeighing);
        }
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(4);
        _columnsSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSettings.put("currentUser", new TableInfo.Column("currentUser", "INTEGER", true, 0));
        _columnsSettings.put("deviceUuid", new TableInfo.Column("deviceUuid", "TEXT", false, 0));
        _columnsSettings.put("isMetric", new TableInfo.Column("isMetric", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("Settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(_db, "Settings");
        if (! _infoSettings.equals(_existingSettings)) {
          throw new IllegalStateException("Migration didn't properly handle Settings(com.melrobex.sencorhealth.model.persistance.Settings).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
      }
    }, "6f1c9e2a4b8d3f507a1e2c9b4d6f8a03");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to these tables mark them as changed, so observers registered for them are notified.
    return new InvalidationTracker(this, "User","Weighing","Settings");
  }

  /**
   * Empties all three tables in one transaction. Foreign key checks are deferred to the commit,
   * so the delete order does not matter.
   */
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `User`");
      _db.execSQL("DELETE FROM `Weighing`");
      _db.execSQL("DELETE FROM `Settings`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when the deletes fail, and the checkpoint writes logged pages back into the main
      // file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped while a caller's outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAccess daoAccess() {
    // The fast path skips the lock once the instance is built, and the second check under the lock
    // keeps two threads from building two instances.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}
