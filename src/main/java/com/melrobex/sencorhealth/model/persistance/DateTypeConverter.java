/*
 * Room type converters that map a Date to its epoch-millisecond Long and back; null stays null in
 * both directions.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class DateTypeConverter {

    @TypeConverter
    public static Date toDate(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long toLong(Date date) {
        return date == null ? null : date.getTime();
    }
}
