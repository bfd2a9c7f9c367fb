/*
 * Stores Product's columns in the home table. The copy constructor is @Ignore, so Room builds rows
 * through the no-argument one.
 */
package com.bratatia.miband8_watchface.db.table;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.bratatia.miband8_watchface.model.Product;

@Entity(tableName = "home")
public class HomeTable extends Product {
    public HomeTable() {
    }

    @Ignore
    public HomeTable(Product product) {
        super(product);
    }
}
