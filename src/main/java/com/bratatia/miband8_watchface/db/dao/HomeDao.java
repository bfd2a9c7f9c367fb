/*
 * Room access to the home table: read every row, clear the table, and bulk insert that replaces
 * rows with the same id.
 */
package com.bratatia.miband8_watchface.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bratatia.miband8_watchface.db.table.HomeTable;

import java.util.List;

@Dao
public interface HomeDao {
    @Query("SELECT * FROM home")
    List<HomeTable> getHomesAll();

    @Query("DELETE FROM home")
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHomes(List<HomeTable> items);
}
