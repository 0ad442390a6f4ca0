/*
 * Implements the abstract database by supplying the open helper that creates, drops and checks the
 * device_info table, an invalidation tracker for that table, table clearing and a lazily made DAO.
 * Room calls createOpenHelper and createInvalidationTracker while building the database. The
 * delegate hooks then run as SQLite creates, opens or migrates the file, and each one passes the
 * event on to the callbacks registered on the builder, such as the one in DeviceInfoDatabase. The
 * first hash given to RoomOpenHelper is the same string written into room_master_table.
 */
package com.garnevan.aicamera.database.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.garnevan.aicamera.database.dao.DeviceInfoDao;
import com.garnevan.aicamera.database.dao.DeviceInfoDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceInfoDatabase_Impl extends DeviceInfoDatabase {
  // The DAO is cached here; volatile so the unlocked read in getDeviceInfoDao sees a fully made
  // object.
  private volatile DeviceInfoDao _deviceInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 1 matches the version in the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns mirror DeviceInfoEntity: the long and int fields and the @NonNull deviceId
        // become NOT NULL, every other String column may hold null, and _id is assigned by
        // AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `device_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uId` TEXT, `device_id` TEXT NOT NULL, `device_uuid` TEXT, `device_name` TEXT, `device_type` INTEGER NOT NULL, `device_account` TEXT, `device_password` TEXT, `conn_status` TEXT, `channelIndex` INTEGER NOT NULL, `RES` TEXT, `FH` TEXT, `sort` TEXT, `bind_time` TEXT, `warning` INTEGER NOT NULL, `ware_version` TEXT, `scene_name` TEXT, `tutk_id` TEXT, `permission_status` INTEGER NOT NULL, `share_status` INTEGER NOT NULL, `scene` TEXT)");
        // This index must match the one expected in onValidateSchema, or the schema check fails.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_device_info_device_id` ON `device_info` (`device_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row 42 stores the schema hash, which RoomOpenHelper compares on later opens to
        // detect a changed schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dea011b40157636b3983e0ec8c3109d2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs during destructive migration. After the drop, each registered callback is told so
        // it can react to the lost data.
        _db.execSQL("DROP TABLE IF EXISTS `device_info`");
        if (mCallbacks != null) {
          // The list size is read once, before the loop starts.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and the callbacks run, so both can use
        // the open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Full-text-search sync triggers are dropped before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected schema is built column by column. The arguments are the name, the type, the
        // not-null flag, the primary-key position (1 for _id, 0 for the rest) and a null default.
        // The initial capacity of 21 equals the column count.
        final HashMap<String, TableInfo.Column> _columnsDeviceInfo = new HashMap<String, TableInfo.Column>(21);
        _columnsDeviceInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("uId", new TableInfo.Column("uId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("device_uuid", new TableInfo.Column("device_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("device_name", new TableInfo.Column("device_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("device_type", new TableInfo.Column("device_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("device_account", new TableInfo.Column("device_account", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("device_password", new TableInfo.Column("device_password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("conn_status", new TableInfo.Column("conn_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("channelIndex", new TableInfo.Column("channelIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("RES", new TableInfo.Column("RES", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("FH", new TableInfo.Column("FH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("sort", new TableInfo.Column("sort", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("bind_time", new TableInfo.Column("bind_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("warning", new TableInfo.Column("warning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("ware_version", new TableInfo.Column("ware_version", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("scene_name", new TableInfo.Column("scene_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("tutk_id", new TableInfo.Column("tutk_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("permission_status", new TableInfo.Column("permission_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("share_status", new TableInfo.Column("share_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDeviceInfo.put("scene", new TableInfo.Column("scene", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceInfo = new HashSet<TableInfo.Index>(1);
        _indicesDeviceInfo.add(new TableInfo.Index("index_device_info_device_id", false, Arrays.asList("device_id")));
        final TableInfo _infoDeviceInfo = new TableInfo("device_info", _columnsDeviceInfo, _foreignKeysDeviceInfo, _indicesDeviceInfo);
        // The actual table is read from the file and compared by columns, foreign keys and
        // indices. For example, a device_id column found nullable gives a failed result whose
        // message prints both the expected and the found schema.
        final TableInfo _existingDeviceInfo = TableInfo.read(_db, "device_info");
        if (!_infoDeviceInfo.equals(_existingDeviceInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "device_info(com.garnevan.aicamera.database.entity.DeviceInfoEntity).\n"
                  + " Expected:\n" + _infoDeviceInfo + "\n"
                  + " Found:\n" + _existingDeviceInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "dea011b40157636b3983e0ec8c3109d2", "db77ea72072d154e630a31b04842295c");
    // The helper is given the database name set on the builder ("device_info_database") and the
    // open callback made above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only device_info is tracked; there are no shadow tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "device_info");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Every row is deleted inside one transaction, so a failure part way leaves the table
    // untouched.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `device_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs and then VACUUM to shrink the file.
      // VACUUM is skipped while an outer transaction is still open, because SQLite does not allow
      // VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DeviceInfoDao getDeviceInfoDao() {
    // This is the fast path with no lock. The first creation locks on this, so concurrent callers
    // all get one DeviceInfoDao_Impl.
    if (_deviceInfoDao != null) {
      return _deviceInfoDao;
    } else {
      synchronized(this) {
        if(_deviceInfoDao == null) {
          _deviceInfoDao = new DeviceInfoDao_Impl(this);
        }
        return _deviceInfoDao;
      }
    }
  }
}
