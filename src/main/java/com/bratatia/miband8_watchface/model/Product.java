/*
 * A watch face record, stored in the product table and used as the base class of the home, trend
 * and download rows. The copy constructor moves every field into those subclasses, which the
 * getHomeTable, getTrendTable and getDownTable helpers create. Languages are stored as JSON
 * through Converters.
 */
package com.bratatia.miband8_watchface.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.bratatia.miband8_watchface.db.Converters;
import com.bratatia.miband8_watchface.db.table.DownloadTable;
import com.bratatia.miband8_watchface.db.table.HomeTable;
import com.bratatia.miband8_watchface.db.table.LangTable;
import com.bratatia.miband8_watchface.db.table.TrendTable;

import java.util.List;

/**
 * A watch face as the API sends it. The product table caches the pages of a category, each row
 * tagged with its page.
 */
@Entity(tableName = "product")
public class Product {
    /**
     * The primary key, so a REPLACE insert of the same id overwrites the row. A product seen on
     * pages 1 and 2 keeps only the page of its last insert.
     */
    @PrimaryKey
    public int id;
    public String id_album;
    public String title;
    public String link_thumb;
    public String link_data;
    @TypeConverters(Converters.class)
    public List<LangTable> languages;
    /**
     * Together with id_album, the column that ProductDao's page queries filter on.
     */
    public String page;

    public Product() {
    }

    @Ignore
    public Product(Product product) {
        id = product.id;
        id_album = product.id_album;
        title = product.title;
        link_thumb = product.link_thumb;
        link_data = product.link_data;
        // The list reference is shared, not copied, so the copy and the original hold the same
        // languages list.
        languages = product.languages;
        page = product.page;
    }

    public int getId() {
        return id;
    }

    public String getId_album() {
        return id_album;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink_thumb() {
        return link_thumb;
    }

    public String getLink_data() {
        return link_data;
    }

    public List<LangTable> getLanguages() {
        return languages;
    }

    public void setPage(String page) {
        this.page = page;
    }

    /**
     * A cache row is itself the product it holds.
     */
    public Product getProduct() {
        return this;
    }

    /** Each cache table gets its own copy. */
    public HomeTable getHomeTable() {
        // Each call returns a new HomeTable holding this product's field values.
        return new HomeTable(this);
    }

    public TrendTable getTrendTable() {
        return new TrendTable(this);
    }

    public DownloadTable getDownTable() {
        return new DownloadTable(this);
    }
}
