/*
 * Room database holding eight entity tables at schema version 1 with schema export off, exposing
 * one DAO accessor per data area. It hands out a single lazily created instance per process.
 */
package com.bratatia.miband8_watchface.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.bratatia.miband8_watchface.db.dao.CategoriesDao;
import com.bratatia.miband8_watchface.db.dao.DownloadDao;
import com.bratatia.miband8_watchface.db.dao.HomeDao;
import com.bratatia.miband8_watchface.db.dao.LikeDao;
import com.bratatia.miband8_watchface.db.dao.ProductDao;
import com.bratatia.miband8_watchface.db.dao.TagDao;
import com.bratatia.miband8_watchface.db.dao.TrendingDao;
import com.bratatia.miband8_watchface.db.table.HomeTable;
import com.bratatia.miband8_watchface.db.table.TrendTable;
import com.bratatia.miband8_watchface.model.Categories;
import com.bratatia.miband8_watchface.model.DownloadedModel;
import com.bratatia.miband8_watchface.model.LikeModel;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.model.Slider;
import com.bratatia.miband8_watchface.model.Tags;

@Database(entities = {Product.class, HomeTable.class, TrendTable.class, DownloadedModel.class, Categories.class, Tags.class, Slider.class, LikeModel.class}, version = 1, exportSchema = false)
public abstract class Mi7Db extends RoomDatabase {
    public abstract ProductDao productDao();
    public abstract DownloadDao downloadDao();
    public abstract TagDao tagDao();
    public abstract TrendingDao trendingDao();
    public abstract CategoriesDao categoriesDao();
    public abstract HomeDao homeDao();
    public abstract LikeDao likeDao();

    // volatile ensures that a thread reading INSTANCE outside the lock sees a fully built
    // database.
    private static volatile Mi7Db INSTANCE;
    private static final String DATABASE_NAME = "Mi7-database";

    // The first null check skips locking once the database exists, and the second, inside the
    // lock, stops two racing threads from both building it. The application context is used so the
    // singleton does not hold on to an activity.
    public static Mi7Db getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (Mi7Db.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            Mi7Db.class, DATABASE_NAME)
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };
}
