/*
 * Room access to the categories table: read every row, clear the table, and bulk insert, where a
 * row whose id_album already exists is replaced.
 */
package com.bratatia.miband8_watchface.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bratatia.miband8_watchface.model.Categories;

import java.util.List;

@Dao
public interface CategoriesDao {
    @Query("SELECT * FROM categories")
    List<Categories> getCategoriesAll();

    @Query("DELETE FROM categories")
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCategories(List<Categories> categories);
}
