/*
 * Builds a database file by hand in the old version 9 layout, then opens it through UserRepository
 * to check that the upgrade keeps existing data. The Weighing table in that layout has no visceral
 * fat column. The loaded weighing must therefore report -1 for it, while the stored name and
 * weight survive. The raw database is closed by try-with-resources before the repository opens the
 * same file.
 */
package com.melrobex.sencorhealth.model.persistance;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrobex.sencorhealth.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void version9DatabaseOpensWithVisceralFatUnknown() throws Exception {
        AppRunner.startProcess();
        Context context = RuntimeEnvironment.getApplication();
        // db_task is the file the repository opens; mkdirs creates the parent directory, which may
        // not exist yet in a fresh Robolectric environment.
        File path = context.getDatabasePath("db_task");
        path.getParentFile().mkdirs();
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null)) {
            db.execSQL("CREATE TABLE `User` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `name` TEXT, `birth_date` INTEGER, `height` INTEGER NOT NULL, `targetWeight` INTEGER NOT NULL, `sex` INTEGER, `activityLevel` INTEGER, `isGoogleFitActive` INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE `Weighing` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `weight` REAL NOT NULL, `bodyFat` REAL NOT NULL, `bodyWater` REAL NOT NULL, `muscleMass` REAL NOT NULL, `bones` REAL NOT NULL, `bmi` REAL NOT NULL, `bmr` INTEGER NOT NULL, `amr` INTEGER NOT NULL, `date` INTEGER, FOREIGN KEY(`userId`) REFERENCES `User`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
            db.execSQL("CREATE  INDEX `index_Weighing_userId` ON `Weighing` (`userId`)");
            db.execSQL("CREATE TABLE `Settings` (`id` INTEGER NOT NULL, `currentUser` INTEGER NOT NULL, `deviceUuid` TEXT, `isMetric` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // room_master_table, holding an identity hash under row id 42, is the bookkeeping Room
            // reads from an existing database.
            db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, ?)",
                    new Object[]{"3b0e52a7c1d94f6e8a2b7c5d9e1f4a60"});
            db.execSQL("INSERT INTO User VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{1, 1, "Ann", 0, 170, 60, 1, 0, 0});
            db.execSQL("INSERT INTO Weighing (userId, weight, bodyFat, bodyWater, muscleMass, bones, bmi, bmr, amr, date) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{1, 61.5, 20, 50, 40, 3, 21, 1500, 1800, 0});
            // Setting the user version to 9 marks the file as the old schema, so opening it runs
            // the upgrade from version 9.
            db.setVersion(9);
        }
        UserAndWeighings ann = AppRunner.value(UserRepository.getInstance(context).getUserAndWeighings(1));
        assertEquals("Ann", ann.user.getName());
        assertEquals(61.5, ann.weighings.get(0).getWeight(), 0);
        // -1 is the value the upgrade gives weighings recorded before the visceral fat column
        // existed.
        assertEquals(-1, ann.weighings.get(0).getVisceralFat(), 0);
    }
}
