/*
 * Reads a single tags row, or null when the table is empty. An insert replaces the row with the
 * same id.
 */
package com.bratatia.miband8_watchface.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bratatia.miband8_watchface.model.Tags;

@Dao
public interface TagDao {
    @Query("SELECT * FROM tags LIMIT 1")
    Tags getTags();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTags(Tags tags);
}
