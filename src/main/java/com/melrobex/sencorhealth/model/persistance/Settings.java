/*
 * Holds the app-wide preferences row that Room stores in a Settings table: the selected user's id,
 * a device identifier string and whether metric units are chosen. Room builds rows through the
 * four-argument constructor and writes changes back through the setters.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class Settings {

    @PrimaryKey @NonNull
    private int id;
    @ColumnInfo(name = "currentUser")
    private int currentUser;
    @ColumnInfo(name = "deviceUuid")
    private String deviceUuid;
    @ColumnInfo(name = "isMetric")
    private boolean isMetric;

    public Settings(int id, int currentUser, String deviceUuid, boolean isMetric) {
        this.id = id;
        this.currentUser = currentUser;
        this.deviceUuid = deviceUuid;
        this.isMetric = isMetric;
    }

    @NonNull
    public int getId() {
        return id;
    }

    public void setId(@NonNull int id) {
        this.id = id;
    }

    public int getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(int currentUser) {
        this.currentUser = currentUser;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public boolean isMetric() {
        return isMetric;
    }

    public void setMetric(boolean metric) {
        isMetric = metric;
    }
}
