/*
 * Room entity for one user profile, built once through its constructor and read through getters.
 * Only id, height and the Google Fit flag can change afterwards. Queries look users up by the
 * separate userId column, so id and userId need not match.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.melrobex.sencorhealth.model.ActivityLevel;
import com.melrobex.sencorhealth.model.Sex;

import java.util.Date;

@Entity
public class User {

    /**
     * With autoGenerate, an id of 0 on insert lets Room assign the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    private int id;
    /**
     * DaoAccess.getUser and loadUserAndWeighings filter on this key, and nothing here keeps it
     * unique.
     */
    @ColumnInfo(name = "userId")
    private int userId;
    @ColumnInfo(name = "name")
    private String name;
    /**
     * Stored in the birth_date column; Room needs a type converter such as DateTypeConverter to
     * put a Date there.
     */
    @ColumnInfo(name = "birth_date")
    private Date dateOfBirth;
    @ColumnInfo(name = "height")
    private int height;
    @ColumnInfo(name = "targetWeight")
    private int targetWeight;
    @ColumnInfo(name = "sex")
    private Sex sex;
    @ColumnInfo(name = "activityLevel")
    private ActivityLevel activityLevel;
    @ColumnInfo(name = "isGoogleFitActive")
    private boolean isGoogleFitActive;

    /**
     * Room uses this constructor when it reads rows, matching the parameter names to the fields.
     */
    public User(int id, int userId, String name, Date dateOfBirth, int height, int targetWeight,
                Sex sex, ActivityLevel activityLevel, boolean isGoogleFitActive) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.dateOfBirth = dateOfBirth;
        this.height = height;
        this.targetWeight = targetWeight;
        this.sex = sex;
        this.activityLevel = activityLevel;
        this.isGoogleFitActive = isGoogleFitActive;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTargetWeight() {
        return targetWeight;
    }

    public Sex getSex() {
        return sex;
    }

    public ActivityLevel getActivityLevel() {
        return activityLevel;
    }

    public boolean isGoogleFitActive() {
        return isGoogleFitActive;
    }

    public void setGoogleFitActive(boolean googleFitActive) {
        isGoogleFitActive = googleFitActive;
    }
}
