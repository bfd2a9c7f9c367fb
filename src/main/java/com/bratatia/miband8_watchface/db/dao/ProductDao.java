/*
 * Product rows are selected or deleted by album and page together, so one cached page can be
 * replaced without touching others. Inserts replace rows with the same id.
 */
package com.bratatia.miband8_watchface.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bratatia.miband8_watchface.model.Product;

import java.util.List;

@Dao
public interface ProductDao {
    @Query("SELECT * FROM product WHERE id_album = :id AND page = :page")
    List<Product> getProductsAll(String id, String page);

    @Query("DELETE FROM product WHERE id_album = :id AND page = :page")
    void deleteAll(String id, String page);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertProducts(List<Product> products);
}
