/*
 * Room query result that pairs one User, read from its own columns, with every Weighing whose
 * userId equals that user's id.
 */
package com.melrobex.sencorhealth.model.persistance;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Relation;

import java.util.List;

public class UserAndWeighings {
    @Embedded
    public User user;

    @Relation(parentColumn = "id", entityColumn = "userId", entity = Weighing.class)
    public List<Weighing> weighings;
}
