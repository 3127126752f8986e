/*
 * Lets Room store an ActivityLevel as its ordinal in an INTEGER column and read it back, with null
 * kept as null.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.room.TypeConverter;

import com.melrobex.sencorhealth.model.ActivityLevel;

public class ActivityLevelTypeConverter {

    @TypeConverter
    public static ActivityLevel toActivityLevel(Long value) {
        // A stored number outside the enum's ordinals throws ArrayIndexOutOfBoundsException.
        return value == null ? null : ActivityLevel.values()[value.intValue()];
    }

    @TypeConverter
    public static Long toLong(ActivityLevel activityLevel) {
        return activityLevel == null ? null : (long) activityLevel.ordinal();
    }
}
