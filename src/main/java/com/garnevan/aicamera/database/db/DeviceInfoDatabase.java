/*
 * Provides one shared Room database for the device_info table, built lazily on the first
 * getDatabase call and reached through getDeviceInfoDao. getDatabase and onDestroy both lock on
 * the class, so building and closing cannot interleave.
 */
package com.garnevan.aicamera.database.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garnevan.aicamera.database.dao.DeviceInfoDao;
import com.garnevan.aicamera.database.entity.DeviceInfoEntity;

@Database(entities = {DeviceInfoEntity.class}, version = 1, exportSchema = false)
public abstract class DeviceInfoDatabase extends RoomDatabase {

    // volatile so a thread that reads a non-null value without taking the lock also sees a fully
    // built database.
    private static volatile DeviceInfoDatabase instance = null;

    public static DeviceInfoDatabase getDatabase(Context context){
        // The first check skips the lock once the database exists; the second, inside the lock,
        // stops two racing threads from both building one.
        if (instance == null){
            synchronized (DeviceInfoDatabase.class){
                if (instance == null){
                    // The application context is used so the database does not keep the caller's
                    // Activity alive. A version change with no migration drops and recreates the
                    // table, losing its rows, and queries are allowed on the main thread.
                    instance = Room.databaseBuilder(context.getApplicationContext(), DeviceInfoDatabase.class, "device_info_database")
                            .addCallback(new Callback() {
                                @Override
                                public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                    // Both callbacks only pass through to the base class.
                                    super.onCreate(db);
                                }

                                @Override
                                public void onOpen(@NonNull SupportSQLiteDatabase db) {
                                    super.onOpen(db);
                                }
                            })
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    // Closes the database and drops the reference; the next getDatabase call builds a
    // new instance.
    public static void onDestroy(){
        synchronized (DeviceInfoDatabase.class){
            if (instance != null){
                instance.close();
            }
            instance = null;
        }
    }

    public abstract DeviceInfoDao getDeviceInfoDao();

}
