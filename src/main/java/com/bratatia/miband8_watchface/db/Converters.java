/*
 * Room type converters that turn lists of LangTable and PropertyTable to JSON text and back.
 */
package com.bratatia.miband8_watchface.db;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bratatia.miband8_watchface.db.table.LangTable;
import com.bratatia.miband8_watchface.db.table.PropertyTable;

import java.util.List;

/**
 * Room stores the lists of languages and properties as JSON text.
 */
public class Converters {
    /**
     * One Gson instance is shared by all four static converters.
     */
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromLangs(List<LangTable> list) {
        return GSON.toJson(list);
    }

    @TypeConverter
    public static List<LangTable> toLangs(String json) {
        // The TypeToken keeps the element type, so Gson builds LangTable objects instead of
        // generic maps.
        return GSON.fromJson(json, new TypeToken<List<LangTable>>() {}.getType());
    }

    @TypeConverter
    public static String fromProperties(List<PropertyTable> list) {
        return GSON.toJson(list);
    }

    @TypeConverter
    public static List<PropertyTable> toProperties(String json) {
        return GSON.fromJson(json, new TypeToken<List<PropertyTable>>() {}.getType());
    }
}
