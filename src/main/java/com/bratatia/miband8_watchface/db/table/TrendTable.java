/*
 * Stores Product's columns in the trend table. The copy constructor is @Ignore, so Room builds
 * rows through the no-argument one.
 */
package com.bratatia.miband8_watchface.db.table;

import androidx.room.Entity;
import androidx.room.Ignore;

import com.bratatia.miband8_watchface.model.Product;

@Entity(tableName = "trend")
public class TrendTable extends Product {
    public TrendTable() {
    }

    @Ignore
    public TrendTable(Product product) {
        super(product);
    }
}
