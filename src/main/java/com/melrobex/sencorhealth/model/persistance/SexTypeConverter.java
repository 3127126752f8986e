/*
 * Lets Room store Sex as a number, with MALE written as 0 and anything else as 1.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.room.TypeConverter;

import com.melrobex.sencorhealth.model.Sex;

public class SexTypeConverter {

    @TypeConverter
    public static Sex toSex(Long sex) {
        // Any stored value other than 0 reads back as FEMALE.
        return sex == 0 ? Sex.MALE : Sex.FEMALE;
    }

    @TypeConverter
    public static Long toLong(Sex sex) {
        return sex == Sex.MALE ? 0l : 1l;
    }
}
