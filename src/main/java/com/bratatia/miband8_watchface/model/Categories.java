/*
 * A Room row of the categories table. id_album is the non-null primary key and gets a default
 * value, so the column is never null.
 */
package com.bratatia.miband8_watchface.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "categories")
public class Categories {
    @PrimaryKey
    @NonNull
    public String id_album = "";
    public String title;
    public String link_thumb;

    public String getId_album() {
        return id_album;
    }

    public String getTitle() {
        return title;
    }

    public String getLink_thumb() {
        return link_thumb;
    }
}
