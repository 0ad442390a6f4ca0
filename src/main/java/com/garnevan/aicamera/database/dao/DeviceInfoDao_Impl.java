/*
 * Maps rows of the device_info table to DeviceInfoEntity objects and back, implementing the
 * DeviceInfoDao interface on top of a Room database. The constructor builds three statement
 * adapters (insert-or-replace, delete by _id, update by _id) that share the same RoomDatabase, and
 * each write method wraps one adapter call in its own transaction. The read methods bind their
 * arguments to a pooled RoomSQLiteQuery, open a cursor, look up every column index by name, and
 * copy each row field by field into a new entity. Cursors and pooled statements are closed and
 * released in finally blocks, so every read returns its resources even when it throws.
 */
package com.garnevan.aicamera.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garnevan.aicamera.database.entity.DeviceInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked-warning suppression covers the whole class, including the anonymous adapter
 * subclasses built in the constructor.
 */
@SuppressWarnings("unchecked")
public final class DeviceInfoDao_Impl implements DeviceInfoDao {
  /**
   * Shared by every adapter and every query method; all transactions and cursors in this class are
   * opened against this one database.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO and reused for every insert, so the INSERT statement text from createQuery
   * is fixed for the lifetime of this object.
   */
  private final EntityInsertionAdapter<DeviceInfoEntity> __insertionAdapterOfDeviceInfoEntity;

  /**
   * Only the entity's _id is read by this adapter, so every other field of an entity passed to
   * delete is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceInfoEntity> __deletionAdapterOfDeviceInfoEntity;

  /**
   * Writes all twenty-one columns of a row located by the entity's current _id; an entity whose
   * _id matches no row changes nothing.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceInfoEntity> __updateAdapterOfDeviceInfoEntity;

  /**
   * The adapters only hold the database and their SQL text here; the statements are prepared
   * later, when insert, delete or update first runs.
   */
  public DeviceInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceInfoEntity = new EntityInsertionAdapter<DeviceInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list and the bind positions in bind below must stay in the same order, one
        // placeholder per column. nullif turns an _id of 0 into NULL, so an entity whose _id was
        // never set is inserted without an explicit key value. OR REPLACE means a row that
        // conflicts on a uniqueness constraint, such as an existing _id, is removed and replaced
        // by the new row rather than failing the insert.
        return "INSERT OR REPLACE INTO `device_info` (`_id`,`uId`,`device_id`,`device_uuid`,`device_name`,`device_type`,`device_account`,`device_password`,`conn_status`,`channelIndex`,`RES`,`FH`,`sort`,`bind_time`,`warning`,`ware_version`,`scene_name`,`tutk_id`,`permission_status`,`share_status`,`scene`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfoEntity value) {
        // Position 1 is the value that nullif inspects; 0 here becomes NULL in the INSERT, while
        // any other value is written as the key.
        stmt.bindLong(1, value._id);
        // Each String field follows the same pattern: a Java null is bound as SQL NULL, because
        // bindString cannot take a null value.
        if (value.uId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uId);
        }
        if (value.deviceId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceId);
        }
        if (value.deviceUuid == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceUuid);
        }
        if (value.deviceName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.deviceName);
        }
        // The int fields deviceType, channelIndex, warning, permissionStatus and shareStatus are
        // widened to long by bindLong and are never NULL, so a default of 0 is stored as 0.
        stmt.bindLong(6, value.deviceType);
        if (value.deviceAccount == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.deviceAccount);
        }
        // The field is spelled devicePasseord but fills the device_password column at position 8;
        // the read methods map that column back into the same field.
        if (value.devicePasseord == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.devicePasseord);
        }
        if (value.conn_status == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.conn_status);
        }
        // channelIndex is bound without a null check, so it always stores a number.
        stmt.bindLong(10, value.channelIndex);
        if (value.RES == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.RES);
        }
        if (value.FH == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.FH);
        }
        if (value.sort == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.sort);
        }
        if (value.bindTime == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.bindTime);
        }
        // warning sits between bind_time and ware_version in the column list, which is why it
        // takes position 15.
        stmt.bindLong(15, value.warning);
        if (value.wareVersion == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.wareVersion);
        }
        if (value.sceneName == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.sceneName);
        }
        if (value.tutkId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.tutkId);
        }
        // The two status ints take positions 19 and 20, leaving 21 for scene, the last column in
        // the statement.
        stmt.bindLong(19, value.permissionStatus);
        stmt.bindLong(20, value.shareStatus);
        // scene is the final column; adding a column to the table means adding a placeholder to
        // the query and a bind position after this one.
        if (value.scene == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.scene);
        }
      }
    };
    this.__deletionAdapterOfDeviceInfoEntity = new EntityDeletionOrUpdateAdapter<DeviceInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by _id, so an entity with _id 0 that was never inserted deletes no
        // row.
        return "DELETE FROM `device_info` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfoEntity value) {
        // The single placeholder receives the entity's _id as a long.
        stmt.bindLong(1, value._id);
      }
    };
    this.__updateAdapterOfDeviceInfoEntity = new EntityDeletionOrUpdateAdapter<DeviceInfoEntity>(__db) {
      @Override
      public String createQuery() {
        // The SET list repeats the same twenty-one columns as the insert, plus a twenty-second
        // placeholder for the WHERE key. OR ABORT stops the statement and undoes its change if a
        // constraint fails, in which case the surrounding transaction in update or updateAll is
        // not marked successful and rolls back.
        return "UPDATE OR ABORT `device_info` SET `_id` = ?,`uId` = ?,`device_id` = ?,`device_uuid` = ?,`device_name` = ?,`device_type` = ?,`device_account` = ?,`device_password` = ?,`conn_status` = ?,`channelIndex` = ?,`RES` = ?,`FH` = ?,`sort` = ?,`bind_time` = ?,`warning` = ?,`ware_version` = ?,`scene_name` = ?,`tutk_id` = ?,`permission_status` = ?,`share_status` = ?,`scene` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceInfoEntity value) {
        // Position 1 sets _id to the entity's own _id, which leaves the key unchanged because the
        // WHERE clause uses the same value.
        stmt.bindLong(1, value._id);
        if (value.uId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uId);
        }
        if (value.deviceId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.deviceId);
        }
        if (value.deviceUuid == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceUuid);
        }
        if (value.deviceName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.deviceName);
        }
        stmt.bindLong(6, value.deviceType);
        if (value.deviceAccount == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.deviceAccount);
        }
        if (value.devicePasseord == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.devicePasseord);
        }
        if (value.conn_status == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.conn_status);
        }
        stmt.bindLong(10, value.channelIndex);
        if (value.RES == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.RES);
        }
        if (value.FH == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.FH);
        }
        if (value.sort == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.sort);
        }
        if (value.bindTime == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.bindTime);
        }
        stmt.bindLong(15, value.warning);
        if (value.wareVersion == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.wareVersion);
        }
        if (value.sceneName == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.sceneName);
        }
        if (value.tutkId == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.tutkId);
        }
        stmt.bindLong(19, value.permissionStatus);
        stmt.bindLong(20, value.shareStatus);
        if (value.scene == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.scene);
        }
        // Position 22 is the WHERE key; it repeats value._id so the update targets the row that
        // already carries this entity's key.
        stmt.bindLong(22, value._id);
      }
    };
  }

  /**
   * Returns the row id of the inserted row, boxed as a Long.
   */
  @Override
  public Long insert(DeviceInfoEntity entity) {
    // Checked before opening the transaction so that a blocking call made inside a suspending
    // transaction fails fast instead of running on the wrong connection.
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction; if a caller already has one open, this nests inside
    // it.
    __db.beginTransaction();
    try {
      // For an entity with _id 0 this is the key SQLite assigned; for a non-zero _id it is that
      // same value, whether the row was new or replaced.
      long _result = __insertionAdapterOfDeviceInfoEntity.insertAndReturnId(entity);
      // Marked successful only after the insert returns; if insertAndReturnId throws, this line is
      // skipped and endTransaction rolls the change back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and failure, committing or rolling back depending on whether
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  /**
   * Returns one row id per entity, in list order, with all inserts in a single transaction.
   */
  @Override
  public List<Long> insertAll(List<DeviceInfoEntity> entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any insert throws, the transaction is not marked successful and none of the list's rows
      // are kept.
      List<Long> _result = __insertionAdapterOfDeviceInfoEntity.insertAndReturnIdsList(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows deleted, 0 when no row has the entity's _id and 1 when one does.
   */
  @Override
  public int delete(DeviceInfoEntity entity) {
    // Accumulates the count from the single adapter call below; starting at 0 means a match-less
    // delete returns 0.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE statement once with the entity's _id bound and returns how many
      // rows it changed.
      _total +=__deletionAdapterOfDeviceInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each given entity by _id inside one transaction and returns the total rows removed; an
   * empty varargs array returns 0.
   */
  @Override
  public int deleteAll(DeviceInfoEntity... entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity and sums the changed-row counts, so three
      // entities of which two exist yield 2.
      _total +=__deletionAdapterOfDeviceInfoEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of deleteAll; it behaves like the varargs form, with every delete in one
   * transaction.
   */
  @Override
  public int deleteAll(List<DeviceInfoEntity> entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failure on any entity skips setTransactionSuccessful, so earlier deletes in the same
      // call are rolled back too.
      _total +=__deletionAdapterOfDeviceInfoEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows updated: 1 when a row with the entity's _id exists, 0 otherwise.
   */
  @Override
  public int update(DeviceInfoEntity entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all twenty-two positions and executes the UPDATE, returning the changed-row
      // count.
      _total +=__updateAdapterOfDeviceInfoEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each entity by its _id in one transaction and returns the sum of changed rows.
   */
  @Override
  public int updateAll(DeviceInfoEntity... entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Counts are summed across entities, so entities whose _id matches no row contribute 0 to
      // the total.
      _total +=__updateAdapterOfDeviceInfoEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List form of updateAll with the same all-or-nothing transaction.
   */
  @Override
  public int updateAll(List<DeviceInfoEntity> entity) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An abort on any entity's update leaves setTransactionSuccessful unreached, undoing the
      // updates already made in this call.
      _total +=__updateAdapterOfDeviceInfoEntity.handleMultiple(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row of device_info into a new list; an empty table gives an empty list, never
   * null.
   */
  @Override
  public List<DeviceInfoEntity> queryAll() {
    // No ORDER BY is given, so the list order is whatever order SQLite returns the rows in.
    final String _sql = "SELECT * FROM device_info";
    // acquire takes a statement from Room's pool sized for zero arguments; it must be handed back
    // with release, done in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag asks DBUtil not to copy the cursor into memory first, and null means the
    // query has no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop, so each row only does indexed
      // reads; a missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_account");
      final int _cursorIndexOfDevicePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "device_password");
      final int _cursorIndexOfConnStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "conn_status");
      final int _cursorIndexOfChannelIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "channelIndex");
      final int _cursorIndexOfRES = CursorUtil.getColumnIndexOrThrow(_cursor, "RES");
      final int _cursorIndexOfFH = CursorUtil.getColumnIndexOrThrow(_cursor, "FH");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfBindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_time");
      final int _cursorIndexOfWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "warning");
      final int _cursorIndexOfWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ware_version");
      final int _cursorIndexOfSceneName = CursorUtil.getColumnIndexOrThrow(_cursor, "scene_name");
      final int _cursorIndexOfTutkId = CursorUtil.getColumnIndexOrThrow(_cursor, "tutk_id");
      final int _cursorIndexOfPermissionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_status");
      final int _cursorIndexOfShareStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "share_status");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      // Sized to the row count so the list does not grow while rows are added.
      final List<DeviceInfoEntity> _result = new ArrayList<DeviceInfoEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row once and ends when
      // the cursor is exhausted.
      while(_cursor.moveToNext()) {
        final DeviceInfoEntity _item;
        _item = new DeviceInfoEntity();
        final long _tmpId;
        // getLong on the _id column; the other int fields use getInt, and String fields use
        // getString, which returns null for a SQL NULL.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item._id = _tmpId;
        final String _tmpUId;
        _tmpUId = _cursor.getString(_cursorIndexOfUId);
        _item.uId = _tmpUId;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.deviceId = _tmpDeviceId;
        final String _tmpDeviceUuid;
        _tmpDeviceUuid = _cursor.getString(_cursorIndexOfDeviceUuid);
        _item.deviceUuid = _tmpDeviceUuid;
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        _item.deviceName = _tmpDeviceName;
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item.deviceType = _tmpDeviceType;
        final String _tmpDeviceAccount;
        _tmpDeviceAccount = _cursor.getString(_cursorIndexOfDeviceAccount);
        _item.deviceAccount = _tmpDeviceAccount;
        final String _tmpDevicePasseord;
        // The device_password column is read back into devicePasseord, matching the mapping used
        // when binding.
        _tmpDevicePasseord = _cursor.getString(_cursorIndexOfDevicePassword);
        _item.devicePasseord = _tmpDevicePasseord;
        final String _tmpConn_status;
        _tmpConn_status = _cursor.getString(_cursorIndexOfConnStatus);
        _item.conn_status = _tmpConn_status;
        final int _tmpChannelIndex;
        _tmpChannelIndex = _cursor.getInt(_cursorIndexOfChannelIndex);
        _item.channelIndex = _tmpChannelIndex;
        final String _tmpRES;
        _tmpRES = _cursor.getString(_cursorIndexOfRES);
        _item.RES = _tmpRES;
        final String _tmpFH;
        _tmpFH = _cursor.getString(_cursorIndexOfFH);
        _item.FH = _tmpFH;
        final String _tmpSort;
        _tmpSort = _cursor.getString(_cursorIndexOfSort);
        _item.sort = _tmpSort;
        final String _tmpBindTime;
        _tmpBindTime = _cursor.getString(_cursorIndexOfBindTime);
        _item.bindTime = _tmpBindTime;
        final int _tmpWarning;
        _tmpWarning = _cursor.getInt(_cursorIndexOfWarning);
        _item.warning = _tmpWarning;
        final String _tmpWareVersion;
        _tmpWareVersion = _cursor.getString(_cursorIndexOfWareVersion);
        _item.wareVersion = _tmpWareVersion;
        final String _tmpSceneName;
        _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
        _item.sceneName = _tmpSceneName;
        final String _tmpTutkId;
        _tmpTutkId = _cursor.getString(_cursorIndexOfTutkId);
        _item.tutkId = _tmpTutkId;
        final int _tmpPermissionStatus;
        _tmpPermissionStatus = _cursor.getInt(_cursorIndexOfPermissionStatus);
        _item.permissionStatus = _tmpPermissionStatus;
        final int _tmpShareStatus;
        _tmpShareStatus = _cursor.getInt(_cursorIndexOfShareStatus);
        _item.shareStatus = _tmpShareStatus;
        final String _tmpScene;
        _tmpScene = _cursor.getString(_cursorIndexOfScene);
        _item.scene = _tmpScene;
        // Each row becomes its own entity; no entity is shared between rows.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before release returns the statement to the pool with nothing still
      // reading from it.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches rows whose _id column equals any of the given strings, one row per match, and returns
   * them as a list.
   */
  @Override
  public List<DeviceInfoEntity> queryAllByDeviceId(String[] Id) {
    // The SQL is built per call because the number of placeholders depends on how many values are
    // passed.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The values are compared against _id, not device_id.
    _stringBuilder.append(" FROM device_info WHERE _id IN (");
    // Id must not be null, because its length is read here before anything else.
    final int _inputSize = Id.length;
    // appendPlaceholders writes one comma-separated "?" per value; for three values the finished
    // SQL is SELECT * FROM device_info WHERE _id IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the placeholder count so the pooled statement has a slot for
    // every bound value.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Bind positions start at 1 and advance once per element, so the n-th string fills the n-th
    // placeholder.
    for (String _item : Id) {
      // A null element is bound as SQL NULL, which never compares equal in an IN list, so it
      // matches no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Checked only after binding, just before the cursor is opened, which is where the blocking
    // read happens.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based column lookup as queryAll, so the row mapping below matches that method
      // field for field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_account");
      final int _cursorIndexOfDevicePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "device_password");
      final int _cursorIndexOfConnStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "conn_status");
      final int _cursorIndexOfChannelIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "channelIndex");
      final int _cursorIndexOfRES = CursorUtil.getColumnIndexOrThrow(_cursor, "RES");
      final int _cursorIndexOfFH = CursorUtil.getColumnIndexOrThrow(_cursor, "FH");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfBindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_time");
      final int _cursorIndexOfWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "warning");
      final int _cursorIndexOfWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ware_version");
      final int _cursorIndexOfSceneName = CursorUtil.getColumnIndexOrThrow(_cursor, "scene_name");
      final int _cursorIndexOfTutkId = CursorUtil.getColumnIndexOrThrow(_cursor, "tutk_id");
      final int _cursorIndexOfPermissionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_status");
      final int _cursorIndexOfShareStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "share_status");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      // Duplicate strings in Id do not produce duplicate rows, since each table row is returned at
      // most once.
      final List<DeviceInfoEntity> _result = new ArrayList<DeviceInfoEntity>(_cursor.getCount());
      // The loop variable is _item_1 because _item is already used by the binding loop above.
      while(_cursor.moveToNext()) {
        final DeviceInfoEntity _item_1;
        _item_1 = new DeviceInfoEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1._id = _tmpId;
        final String _tmpUId;
        _tmpUId = _cursor.getString(_cursorIndexOfUId);
        _item_1.uId = _tmpUId;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item_1.deviceId = _tmpDeviceId;
        final String _tmpDeviceUuid;
        _tmpDeviceUuid = _cursor.getString(_cursorIndexOfDeviceUuid);
        _item_1.deviceUuid = _tmpDeviceUuid;
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        _item_1.deviceName = _tmpDeviceName;
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _item_1.deviceType = _tmpDeviceType;
        final String _tmpDeviceAccount;
        _tmpDeviceAccount = _cursor.getString(_cursorIndexOfDeviceAccount);
        _item_1.deviceAccount = _tmpDeviceAccount;
        final String _tmpDevicePasseord;
        _tmpDevicePasseord = _cursor.getString(_cursorIndexOfDevicePassword);
        _item_1.devicePasseord = _tmpDevicePasseord;
        final String _tmpConn_status;
        _tmpConn_status = _cursor.getString(_cursorIndexOfConnStatus);
        _item_1.conn_status = _tmpConn_status;
        final int _tmpChannelIndex;
        _tmpChannelIndex = _cursor.getInt(_cursorIndexOfChannelIndex);
        _item_1.channelIndex = _tmpChannelIndex;
        final String _tmpRES;
        _tmpRES = _cursor.getString(_cursorIndexOfRES);
        _item_1.RES = _tmpRES;
        final String _tmpFH;
        _tmpFH = _cursor.getString(_cursorIndexOfFH);
        _item_1.FH = _tmpFH;
        final String _tmpSort;
        _tmpSort = _cursor.getString(_cursorIndexOfSort);
        _item_1.sort = _tmpSort;
        final String _tmpBindTime;
        _tmpBindTime = _cursor.getString(_cursorIndexOfBindTime);
        _item_1.bindTime = _tmpBindTime;
        final int _tmpWarning;
        _tmpWarning = _cursor.getInt(_cursorIndexOfWarning);
        _item_1.warning = _tmpWarning;
        final String _tmpWareVersion;
        _tmpWareVersion = _cursor.getString(_cursorIndexOfWareVersion);
        _item_1.wareVersion = _tmpWareVersion;
        final String _tmpSceneName;
        _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
        _item_1.sceneName = _tmpSceneName;
        final String _tmpTutkId;
        _tmpTutkId = _cursor.getString(_cursorIndexOfTutkId);
        _item_1.tutkId = _tmpTutkId;
        final int _tmpPermissionStatus;
        _tmpPermissionStatus = _cursor.getInt(_cursorIndexOfPermissionStatus);
        _item_1.permissionStatus = _tmpPermissionStatus;
        final int _tmpShareStatus;
        _tmpShareStatus = _cursor.getInt(_cursorIndexOfShareStatus);
        _item_1.shareStatus = _tmpShareStatus;
        final String _tmpScene;
        _tmpScene = _cursor.getString(_cursorIndexOfScene);
        _item_1.scene = _tmpScene;
        _result.add(_item_1);
      }
      // An Id array that matches no _id gives an empty list.
      return _result;
    } finally {
      // Close and release run even when column lookup or row reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose device_id and tutk_id both match, or null when none does.
   */
  @Override
  public DeviceInfoEntity findByDeviceIdAndTutkId(String deviceId, String tutkId) {
    // LIKE compares by pattern, so % and _ inside either argument act as wildcards, and with
    // SQLite's default LIKE letters match ignoring ASCII case. LIMIT 1 caps the result at one row.
    final String _sql = "SELECT * FROM device_info WHERE device_id LIKE ? AND tutk_id LIKE ? LIMIT 1";
    // Two argument slots: position 1 for deviceId and position 2 for tutkId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null deviceId is bound as NULL, and LIKE against NULL is never true, so the method then
    // returns null.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Position is set directly to 2 to match the second placeholder, the tutk_id pattern.
    _argIndex = 2;
    if (tutkId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tutkId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_account");
      final int _cursorIndexOfDevicePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "device_password");
      final int _cursorIndexOfConnStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "conn_status");
      final int _cursorIndexOfChannelIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "channelIndex");
      final int _cursorIndexOfRES = CursorUtil.getColumnIndexOrThrow(_cursor, "RES");
      final int _cursorIndexOfFH = CursorUtil.getColumnIndexOrThrow(_cursor, "FH");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfBindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_time");
      final int _cursorIndexOfWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "warning");
      final int _cursorIndexOfWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ware_version");
      final int _cursorIndexOfSceneName = CursorUtil.getColumnIndexOrThrow(_cursor, "scene_name");
      final int _cursorIndexOfTutkId = CursorUtil.getColumnIndexOrThrow(_cursor, "tutk_id");
      final int _cursorIndexOfPermissionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_status");
      final int _cursorIndexOfShareStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "share_status");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final DeviceInfoEntity _result;
      // moveToFirst returns false on an empty result, which sends control to the null branch.
      if (_cursor.moveToFirst()) {
        _result = new DeviceInfoEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result._id = _tmpId;
        final String _tmpUId;
        _tmpUId = _cursor.getString(_cursorIndexOfUId);
        _result.uId = _tmpUId;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.deviceId = _tmpDeviceId;
        final String _tmpDeviceUuid;
        _tmpDeviceUuid = _cursor.getString(_cursorIndexOfDeviceUuid);
        _result.deviceUuid = _tmpDeviceUuid;
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        _result.deviceName = _tmpDeviceName;
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _result.deviceType = _tmpDeviceType;
        final String _tmpDeviceAccount;
        _tmpDeviceAccount = _cursor.getString(_cursorIndexOfDeviceAccount);
        _result.deviceAccount = _tmpDeviceAccount;
        final String _tmpDevicePasseord;
        _tmpDevicePasseord = _cursor.getString(_cursorIndexOfDevicePassword);
        _result.devicePasseord = _tmpDevicePasseord;
        final String _tmpConn_status;
        _tmpConn_status = _cursor.getString(_cursorIndexOfConnStatus);
        _result.conn_status = _tmpConn_status;
        final int _tmpChannelIndex;
        _tmpChannelIndex = _cursor.getInt(_cursorIndexOfChannelIndex);
        _result.channelIndex = _tmpChannelIndex;
        final String _tmpRES;
        _tmpRES = _cursor.getString(_cursorIndexOfRES);
        _result.RES = _tmpRES;
        final String _tmpFH;
        _tmpFH = _cursor.getString(_cursorIndexOfFH);
        _result.FH = _tmpFH;
        final String _tmpSort;
        _tmpSort = _cursor.getString(_cursorIndexOfSort);
        _result.sort = _tmpSort;
        final String _tmpBindTime;
        _tmpBindTime = _cursor.getString(_cursorIndexOfBindTime);
        _result.bindTime = _tmpBindTime;
        final int _tmpWarning;
        _tmpWarning = _cursor.getInt(_cursorIndexOfWarning);
        _result.warning = _tmpWarning;
        final String _tmpWareVersion;
        _tmpWareVersion = _cursor.getString(_cursorIndexOfWareVersion);
        _result.wareVersion = _tmpWareVersion;
        final String _tmpSceneName;
        _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
        _result.sceneName = _tmpSceneName;
        final String _tmpTutkId;
        _tmpTutkId = _cursor.getString(_cursorIndexOfTutkId);
        _result.tutkId = _tmpTutkId;
        final int _tmpPermissionStatus;
        _tmpPermissionStatus = _cursor.getInt(_cursorIndexOfPermissionStatus);
        _result.permissionStatus = _tmpPermissionStatus;
        final int _tmpShareStatus;
        _tmpShareStatus = _cursor.getInt(_cursorIndexOfShareStatus);
        _result.shareStatus = _tmpShareStatus;
        final String _tmpScene;
        _tmpScene = _cursor.getString(_cursorIndexOfScene);
        _result.scene = _tmpScene;
      } else {
        // No matching row is reported as null rather than as an empty entity, so callers must
        // check for null.
        _result = null;
      }
      return _result;
    } finally {
      // Both resources are freed whether a row was found, none was found, or reading failed.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose device_id matches the pattern, or null if no row matches.
   */
  @Override
  public DeviceInfoEntity findByDeviceId(String deviceId) {
    // Unlike findByDeviceIdAndTutkId there is no LIMIT; with no ORDER BY, which matching row comes
    // first is not fixed.
    final String _sql = "SELECT * FROM device_info WHERE device_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null deviceId binds NULL, which matches no row, so the call returns null.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor may hold several matching rows, but only the first is read below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUId = CursorUtil.getColumnIndexOrThrow(_cursor, "uId");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
      final int _cursorIndexOfDeviceAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "device_account");
      final int _cursorIndexOfDevicePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "device_password");
      final int _cursorIndexOfConnStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "conn_status");
      final int _cursorIndexOfChannelIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "channelIndex");
      final int _cursorIndexOfRES = CursorUtil.getColumnIndexOrThrow(_cursor, "RES");
      final int _cursorIndexOfFH = CursorUtil.getColumnIndexOrThrow(_cursor, "FH");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfBindTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bind_time");
      final int _cursorIndexOfWarning = CursorUtil.getColumnIndexOrThrow(_cursor, "warning");
      final int _cursorIndexOfWareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "ware_version");
      final int _cursorIndexOfSceneName = CursorUtil.getColumnIndexOrThrow(_cursor, "scene_name");
      final int _cursorIndexOfTutkId = CursorUtil.getColumnIndexOrThrow(_cursor, "tutk_id");
      final int _cursorIndexOfPermissionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "permission_status");
      final int _cursorIndexOfShareStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "share_status");
      final int _cursorIndexOfScene = CursorUtil.getColumnIndexOrThrow(_cursor, "scene");
      final DeviceInfoEntity _result;
      // Only the first row is mapped; any further rows that match the pattern are ignored.
      if (_cursor.moveToFirst()) {
        _result = new DeviceInfoEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result._id = _tmpId;
        final String _tmpUId;
        _tmpUId = _cursor.getString(_cursorIndexOfUId);
        _result.uId = _tmpUId;
        final String _tmpDeviceId;
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _result.deviceId = _tmpDeviceId;
        final String _tmpDeviceUuid;
        _tmpDeviceUuid = _cursor.getString(_cursorIndexOfDeviceUuid);
        _result.deviceUuid = _tmpDeviceUuid;
        final String _tmpDeviceName;
        _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        _result.deviceName = _tmpDeviceName;
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        _result.deviceType = _tmpDeviceType;
        final String _tmpDeviceAccount;
        _tmpDeviceAccount = _cursor.getString(_cursorIndexOfDeviceAccount);
        _result.deviceAccount = _tmpDeviceAccount;
        final String _tmpDevicePasseord;
        // As in the other readers, device_password fills the devicePasseord field.
        _tmpDevicePasseord = _cursor.getString(_cursorIndexOfDevicePassword);
        _result.devicePasseord = _tmpDevicePasseord;
        final String _tmpConn_status;
        _tmpConn_status = _cursor.getString(_cursorIndexOfConnStatus);
        _result.conn_status = _tmpConn_status;
        final int _tmpChannelIndex;
        _tmpChannelIndex = _cursor.getInt(_cursorIndexOfChannelIndex);
        _result.channelIndex = _tmpChannelIndex;
        final String _tmpRES;
        _tmpRES = _cursor.getString(_cursorIndexOfRES);
        _result.RES = _tmpRES;
        final String _tmpFH;
        _tmpFH = _cursor.getString(_cursorIndexOfFH);
        _result.FH = _tmpFH;
        final String _tmpSort;
        _tmpSort = _cursor.getString(_cursorIndexOfSort);
        _result.sort = _tmpSort;
        final String _tmpBindTime;
        _tmpBindTime = _cursor.getString(_cursorIndexOfBindTime);
        _result.bindTime = _tmpBindTime;
        final int _tmpWarning;
        _tmpWarning = _cursor.getInt(_cursorIndexOfWarning);
        _result.warning = _tmpWarning;
        final String _tmpWareVersion;
        _tmpWareVersion = _cursor.getString(_cursorIndexOfWareVersion);
        _result.wareVersion = _tmpWareVersion;
        final String _tmpSceneName;
        _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
        _result.sceneName = _tmpSceneName;
        final String _tmpTutkId;
        _tmpTutkId = _cursor.getString(_cursorIndexOfTutkId);
        _result.tutkId = _tmpTutkId;
        final int _tmpPermissionStatus;
        _tmpPermissionStatus = _cursor.getInt(_cursorIndexOfPermissionStatus);
        _result.permissionStatus = _tmpPermissionStatus;
        final int _tmpShareStatus;
        _tmpShareStatus = _cursor.getInt(_cursorIndexOfShareStatus);
        _result.shareStatus = _tmpShareStatus;
        final String _tmpScene;
        _tmpScene = _cursor.getString(_cursorIndexOfScene);
        _result.scene = _tmpScene;
      } else {
        // Null means no row matched; a caller that dereferences the result must handle this case.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, the same order used by
      // every read in this class.
      _cursor.close();
      _statement.release();
    }
  }
}
