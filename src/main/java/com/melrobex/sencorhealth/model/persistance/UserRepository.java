/*
 * Single access point to the Room database for users, weighings and settings. Reads return
 * LiveData straight from the DAO, which Room fills off the main thread and refreshes when the
 * tables change. Every write is wrapped in a one-off AsyncTask because Room rejects queries on the
 * main thread unless told otherwise. Callers get the shared instance through getInstance, which
 * builds the database once with the 9-to-10 migration attached.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class UserRepository {
    private static UserRepository mInstance;
    private String DB_NAME = "db_task";
    private AppDatabase userDatabase;
    /**
     * Upgrades a version-9 database by adding the visceralFat column. Existing weighings get -1
     * there, and the NOT NULL default matches the non-null double field in Weighing. Without a
     * registered path from 9 to 10, Room fails when it opens the older file.
     */
    static Migration migration9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE 'Weighing' ADD COLUMN 'visceralFat' REAL NOT NULL DEFAULT  (-1)");
        }
    };

    private UserRepository(Context mCtx) {
        //initializing the db
        userDatabase = Room.databaseBuilder(mCtx, AppDatabase.class, DB_NAME).addMigrations(migration9_10).build();
    }

    /**
     * Returns the one shared repository. Only the first call's context is used, because later
     * calls return the existing instance untouched.
     */
    public static UserRepository getInstance(Context mCtx) {
        //check if the obj is already
        //there or not
        if (mInstance == null) {
            mInstance = new UserRepository(mCtx);
        }
        return mInstance;
    }

    /**
     * Fire-and-forget insert: it returns before the row is written and reports no result or error
     * to the caller. Observers of getUsers see the new row once Room notifies them.
     */
    public void insertUser(final User user) {
        //async task to insert user in background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().insertUser(user);
                return null;
            }
        }.execute();
    }

    public void insertWeighing(final Weighing weighing) {
        //async task to insert weighing in background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().insertWeighing(weighing);
                return null;
            }
        }.execute();
    }

    public LiveData<List<User>> getUsers() {
        return userDatabase.daoAccess().fetchAllUsers();
    }

    public LiveData<User> getUser(int id) {
        return userDatabase.daoAccess().getUser(id);
    }

    /**
     * Weighings reference users with ON DELETE CASCADE, so deleting a user also removes all of
     * that user's weighings.
     */
    public void deleteUser(final User user) {
        //async task to delete an user
        //in background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().deleteUser(user);
                return null;
            }
        }.execute();
    }

    public LiveData<UserAndWeighings> getUserAndWeighings(final int id) {
        return userDatabase.daoAccess().loadUserAndWeighings(id);
    }

    public void updateUser(final User user) {
        //async task to update an user in
        //background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().updateUser(user);
                return null;
            }
        }.execute();
    }

    /**
     * Uses two separate tasks. execute() queues on AsyncTask's default serial executor, so the
     * users table is cleared before the settings table. Clearing users also cascades to their
     * weighings.
     */
    public void nukeTables() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().nukeUsers();
                return null;
            }
        }.execute();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().nukeSettings();
                return null;
            }
        }.execute();
    }

    public void updateSettings(final Settings settings) {
        //async task to update the settings in
        //background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().updateSettings(settings);
                return null;
            }
        }.execute();
    }

    public LiveData<Settings> getSettings() {
        return userDatabase.daoAccess().loadSettings();
    }

    public void insertSettings(final Settings settings) {
        //async task to insert the settings in
        //background thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().insertSettings(settings);
                return null;
            }
        }.execute();
    }

    public void deleteWeighing(final Weighing weighing) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                userDatabase.daoAccess().deleteWeighing(weighing);
                return null;
            }
        }.execute();
    }
}
