/*
 * Declares the app's Room database over the User, Weighing and Settings entities, with converters
 * for dates, sex and activity level, and daoAccess gives access to its queries.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

@Database(entities = {User.class, Weighing.class, Settings.class}, version = 10)
@TypeConverters({DateTypeConverter.class, SexTypeConverter.class, ActivityLevelTypeConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    public abstract DaoAccess daoAccess();
}
