/*
 * Room DAO for the device_info table. Both inserts use REPLACE, so a conflicting row is removed
 * and the new one is written; insert returns the new row id, while delete and update return the
 * number of rows changed. The lookups use LIKE, which in SQLite compares ASCII letters without
 * regard to case, and findByDeviceId returns null when nothing matches.
 */
package com.garnevan.aicamera.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.garnevan.aicamera.database.entity.DeviceInfoEntity;

import java.util.List;

@Dao
public interface DeviceInfoDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(DeviceInfoEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insertAll(List<DeviceInfoEntity> entities);

    @Delete
    int delete(DeviceInfoEntity entity);

    @Delete
    int deleteAll(DeviceInfoEntity... entity);

    @Delete
    int deleteAll(List<DeviceInfoEntity> entities);

    @Update
    int update(DeviceInfoEntity entity);

    @Update
    int updateAll(DeviceInfoEntity... entity);

    @Update
    int updateAll(List<DeviceInfoEntity> entities);

    @Query("SELECT * FROM device_info")
    List<DeviceInfoEntity> queryAll();

    @Query("SELECT * FROM device_info WHERE device_id LIKE :deviceId")
    DeviceInfoEntity findByDeviceId(String deviceId);

    @Query("SELECT * FROM device_info WHERE device_id LIKE :deviceId AND tutk_id LIKE :tutkId LIMIT 1")
    DeviceInfoEntity findByDeviceIdAndTutkId(String deviceId, String tutkId);

    @Query("SELECT * FROM device_info WHERE _id IN (:deviceIds)")
    List<DeviceInfoEntity> queryAllByDeviceId(String[] deviceIds);
}
