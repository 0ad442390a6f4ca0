/*
 * Describes one row of device_info: Room maps each public field to the column named in its
 * @ColumnInfo, and the entity declares a non-unique index on device_id. The Java type decides
 * nullability: long, int and the @NonNull deviceId are stored NOT NULL, while every String field
 * may be null.
 */
package com.garnevan.aicamera.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@SuppressWarnings("ALL")
@Entity(tableName = "device_info", indices = {@Index(value = "device_id")})
public class DeviceInfoEntity {

    // With autoGenerate, an _id of 0 on insert is treated as unset, and the database assigns the
    // next id.
    @PrimaryKey(autoGenerate = true)
    public long _id;

    @ColumnInfo(name = "uId")
    public String uId;

    @ColumnInfo(name = "device_id")
    @NonNull
    public String deviceId;//设备id

    @ColumnInfo(name = "device_uuid")
    public String deviceUuid;//设备uuid

    @ColumnInfo(name = "device_name")
    public String deviceName;//设备名

    @ColumnInfo(name = "device_type")
    public int deviceType;//设备类型

    @ColumnInfo(name = "device_account")
    public String deviceAccount;

    @ColumnInfo(name = "device_password")
    public String devicePasseord;

    @ColumnInfo(name = "conn_status")
    public String conn_status;

    @ColumnInfo(name = "channelIndex")
    public int channelIndex; //通道号

    @ColumnInfo(name = "RES")
    public String RES ; //分辨率RES

    @ColumnInfo(name = "FH")
    public String FH ; //分辨率FH

    @ColumnInfo(name = "sort")
    public String sort; //摄像头顺序

    @ColumnInfo(name = "bind_time")
    public String bindTime; //绑定时间

    @ColumnInfo(name = "warning")
    public int warning; //是否开启tips报警

    @ColumnInfo(name = "ware_version")
    public String wareVersion;//固件版本号

    @ColumnInfo(name = "scene_name")
    public String sceneName; //场景名称
    @ColumnInfo(name = "tutk_id")
    public String tutkId;

    @ColumnInfo(name = "permission_status")
    public int permissionStatus; //分享设备的权限
    @ColumnInfo(name = "share_status")
    public int shareStatus; //设备是否分享
    @ColumnInfo(name = "scene")
    public String scene; //设备的对应的场景id

}
