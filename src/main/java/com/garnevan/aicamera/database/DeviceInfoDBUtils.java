/*
 * Static helpers that get the Room database from DeviceInfoDatabase.getDatabase on every call and
 * run DeviceInfoDao operations synchronously on the caller's thread. insertDeviceInfo turns an
 * insert into an update when a row with the same device id is already stored, and insertAll builds
 * on it to replace the whole table contents.
 */
package com.garnevan.aicamera.database;

import android.content.Context;

import com.garnevan.aicamera.database.dao.DeviceInfoDao;
import com.garnevan.aicamera.database.db.DeviceInfoDatabase;
import com.garnevan.aicamera.database.entity.DeviceInfoEntity;

import java.util.List;

public class DeviceInfoDBUtils {
    public static List<DeviceInfoEntity> getAll(Context context) {
        DeviceInfoDatabase database = DeviceInfoDatabase.getDatabase(context);
        List<DeviceInfoEntity> deviceInfos = database.getDeviceInfoDao().queryAll();
        return deviceInfos;
    }

    public static DeviceInfoEntity getDeviceInfoByDeviceId(Context context, String deviceId) {
        DeviceInfoDatabase database = DeviceInfoDatabase.getDatabase(context);
        return database.getDeviceInfoDao().findByDeviceId(deviceId);
    }

    public static String getTutkIdByDeviceId(Context context, String deviceId) {
        DeviceInfoEntity entity = getDeviceInfoByDeviceId(context, deviceId);
        return entity != null ? entity.deviceId : "";
    }

    public static void insertDeviceInfo(Context context, DeviceInfoEntity entity) {
        DeviceInfoDatabase database = DeviceInfoDatabase.getDatabase(context);
        DeviceInfoDao dao = database.getDeviceInfoDao();

        DeviceInfoEntity dbEntity = dao.findByDeviceId(entity.deviceId);

        if (dbEntity != null) {
            // Copying the stored _id makes the update refer to the existing row rather than to the
            // incoming entity's own id.
            entity._id = dbEntity._id;
            dao.update(entity);
        } else {
            dao.insert(entity);
        }
    }

    public static void deleteAll(Context context) {
        List<DeviceInfoEntity> deviceInfos = getAll(context);
        DeviceInfoDatabase database = DeviceInfoDatabase.getDatabase(context);
        database.getDeviceInfoDao().deleteAll(deviceInfos);
    }

    public static void insertAll(Context context, List<DeviceInfoEntity> deviceInfos) {
        // Clears the table first; if the list holds two entities with the same deviceId, the later
        // one overwrites the earlier through insertDeviceInfo.
        deleteAll(context);
        for (int i = 0; i < deviceInfos.size(); i++) {
            DeviceInfoEntity entity = deviceInfos.get(i);
            insertDeviceInfo(context, entity);
        }
    }
}
