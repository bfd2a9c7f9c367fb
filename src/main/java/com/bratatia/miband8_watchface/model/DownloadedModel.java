package com.bratatia.miband8_watchface.model;

import androidx.room.Entity;
import androidx.room.Ignore;

/**
 * A downloaded watch face, one row per product, kept for the history screen.
 */
@Entity(tableName = "download")
public class DownloadedModel extends Product {
    public DownloadedModel() {
    }

    @Ignore
    public DownloadedModel(Product product) {
        super(product);
    }
}
