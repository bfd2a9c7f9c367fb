/*
 * The table is meant to hold a single row, which TagDao reads with LIMIT 1. Both lists go through
 * Converters as JSON text columns.
 */
package com.bratatia.miband8_watchface.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.bratatia.miband8_watchface.db.Converters;
import com.bratatia.miband8_watchface.db.table.LangTable;
import com.bratatia.miband8_watchface.db.table.PropertyTable;

import java.util.List;

/**
 * The tags (properties) and languages a filter can use, cached as one row.
 */
@Entity(tableName = "tags")
@TypeConverters(Converters.class)
public class Tags {
    /**
     * The row key, so a REPLACE insert with the same id overwrites the cached row.
     */
    @PrimaryKey
    public int id;
    public List<LangTable> arrLang;
    public List<PropertyTable> arrProperty;

    public List<LangTable> getArrLang() {
        return arrLang;
    }

    public List<PropertyTable> getArrProperty() {
        return arrProperty;
    }

    /**
     * The API body, which nests the tags under data; TagRepository unwraps it through getData.
     */
    public static class Response {
        public Tags data;

        public Tags getData() {
            return data;
        }
    }
}
