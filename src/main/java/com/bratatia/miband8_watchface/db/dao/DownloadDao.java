/*
 * Writes DownloadTable objects into DownloadedModel's download table, replacing the row with the
 * same product id, and reads every row back as DownloadTable.
 */
package com.bratatia.miband8_watchface.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bratatia.miband8_watchface.db.table.DownloadTable;
import com.bratatia.miband8_watchface.model.DownloadedModel;

import java.util.List;

@Dao
public interface DownloadDao {
    @Insert(entity = DownloadedModel.class, onConflict = OnConflictStrategy.REPLACE)
    void insertItem(DownloadTable item);

    @Query("SELECT * FROM download")
    List<DownloadTable> getDownloadAll();
}
