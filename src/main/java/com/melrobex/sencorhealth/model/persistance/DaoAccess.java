/*
 * Room data-access interface that Room implements for the User and Settings tables and for
 * weighing inserts and deletes. Inserts return the new row id, and updates and deletes match rows
 * by primary key. The LiveData queries emit again whenever their tables change, so callers observe
 * them rather than poll.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Transaction;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface DaoAccess {

    @Insert
    Long insertUser(User module);

    @Insert
    Long insertWeighing(Weighing module);

    @Insert
    Long insertSettings(Settings module);

    @Delete
    void deleteUser(User module);

    @Delete
    void deleteWeighing(Weighing module);

    @Update
    void updateUser(User module);

    @Update
    void updateSettings(Settings module);

    @Query("DELETE FROM User")
    void nukeUsers();

    @Query("DELETE FROM Settings")
    void nukeSettings();

    @Query("SELECT * FROM User ORDER BY id ASC")
    LiveData<List<User>> fetchAllUsers();

    @Query("SELECT * FROM User WHERE userId = :id")
    LiveData<User> getUser(int id);

    @Transaction
    @Query("SELECT * from User WHERE userId = :id")
    LiveData<UserAndWeighings> loadUserAndWeighings(int id);

    /**
     * With no Settings row the LiveData emits null; with several rows, LIMIT 1 with no ORDER BY
     * picks any one of them.
     */
    @Query("SELECT * FROM Settings LIMIT 1")
    LiveData<Settings> loadSettings();
}
