/*
 * A Room entity whose only column is its integer primary key, id.
 */
package com.bratatia.miband8_watchface.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class LikeModel {
    @PrimaryKey
    public int id;
}
