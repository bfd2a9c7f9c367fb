/*
 * An empty Room DAO interface that declares no queries.
 */
package com.bratatia.miband8_watchface.db.dao;

import androidx.room.Dao;

@Dao
public interface LikeDao {
}
