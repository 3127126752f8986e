/*
 * One body-composition measurement row for a user, stored by Room in the Weighing table with a
 * cascading foreign key to User. Callers build it through the eleven-argument constructor with id
 * left at 0. Room assigns the id on insert and then uses the getters and setters to read and write
 * each column.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.util.Date;

import static android.arch.persistence.room.ForeignKey.CASCADE;

/**
 * CASCADE means removing a User row deletes that user's weighings too. Inserting a weighing whose
 * userId matches no user fails the foreign-key check.
 */
@Entity(foreignKeys = @ForeignKey(entity = User.class,
        parentColumns = "id",
        childColumns = "userId",
        onDelete = CASCADE))
public class Weighing {

    /**
     * With autoGenerate on an int key, Room treats 0 as unset and lets SQLite choose the next id
     * on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @NonNull
    private int id;
    /**
     * Indexed because it is the foreign-key column. Lookups by user, such as the weighings
     * relation and the cascade delete, can use this index instead of scanning the table.
     */
    @ColumnInfo(name = "userId", index = true)
    private int userId;
    @ColumnInfo(name = "weight")
    private double weight;
    /**
     * Rows created before the 9-to-10 migration hold -1 here, the column default that migration
     * adds.
     */
    @ColumnInfo(name = "visceralFat")
    private double visceralFat;
    @ColumnInfo(name = "bodyFat")
    private double bodyFat;
    @ColumnInfo(name = "bodyWater")
    private double bodyWater;
    @ColumnInfo(name = "muscleMass")
    private double muscleMass;
    @ColumnInfo(name = "bones")
    private double bones;
    @ColumnInfo(name = "bmr")
    private int bmr;
    @ColumnInfo(name = "amr")
    private int amr;
    @ColumnInfo(name = "date")
    private Date date;

    @ColumnInfo(name = "BMI")
    private double bmi;
    /**
     * Argument order differs from field order: bmi comes after amr and date is last, so positional
     * callers must follow this signature. The id is not a parameter.
     */
    public Weighing(int userId, double weight, double visceralFat, double bodyFat, double bodyWater,
                    double muscleMass, double bones, int bmr, int amr, double bmi, Date date) {
        this.weight = weight;
        this.visceralFat = visceralFat;
        this.bodyFat = bodyFat;
        this.bodyWater = bodyWater;
        this.muscleMass = muscleMass;
        this.bones = bones;
        this.bmr = bmr;
        this.amr = amr;
        this.date = date;
        this.userId = userId;
        this.bmi = bmi;
    }

    public double getWeight() {
        return weight;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public double getVisceralFat() {
        return visceralFat;
    }

    public double getBodyWater() {
        return bodyWater;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public double getBones() {
        return bones;
    }

    public int getBmr() {
        return bmr;
    }

    public int getAmr() {
        return amr;
    }

    public Date getDate() {
        return date;
    }

    public int getUserId() {
        return userId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    public void setVisceralFat(double visceralFat) {
        this.visceralFat = visceralFat;
    }

    public void setBodyWater(double bodyWater) {
        this.bodyWater = bodyWater;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public void setBones(double bones) {
        this.bones = bones;
    }

    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public void setAmr(int amr) {
        this.amr = amr;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }
}
