/*
 * The type the download table is read back as. It has DownloadedModel's columns and a constructor
 * that copies a Product.
 */
package com.bratatia.miband8_watchface.db.table;

import com.bratatia.miband8_watchface.model.DownloadedModel;
import com.bratatia.miband8_watchface.model.Product;

public class DownloadTable extends DownloadedModel {
    public DownloadTable() {
    }

    public DownloadTable(Product product) {
        super(product);
    }
}
