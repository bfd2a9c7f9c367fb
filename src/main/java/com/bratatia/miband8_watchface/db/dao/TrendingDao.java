/*
 * Room access to the trend table: read every row, clear the table, and bulk insert that replaces
 * rows with the same id.
 */
package com.bratatia.miband8_watchface.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bratatia.miband8_watchface.db.table.TrendTable;

import java.util.List;

@Dao
public interface TrendingDao {
    @Query("SELECT * FROM trend")
    List<TrendTable> getTrendsAll();

    @Query("DELETE FROM trend")
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTrends(List<TrendTable> items);
}
