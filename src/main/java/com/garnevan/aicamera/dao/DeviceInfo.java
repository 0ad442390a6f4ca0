/*
 * Mutable record of one device's identity, access and setting values, built through a single
 * 36-argument constructor and then changed through setters or, for public fields, by direct
 * assignment. The constructor copies each argument into its field by position and fixes two flags
 * itself: Online starts false and ShowTipsForFormatSDCard starts true. SET_ENCODE_H265 and
 * SET_LAN_MODE are not constructor arguments, so they start as null, and their getters and setters
 * turn null into an empty string; every other accessor returns or stores its value unchanged.
 */
package com.garnevan.aicamera.dao;

import android.graphics.Bitmap;

/**
 * Public fields can be read and written directly, bypassing the accessors, while private ones are
 * reachable only through them; constructor-set fields hold whatever was passed in, including null.
 */
public class DeviceInfo {
    /** mac号 */
    public String UUID;
    /** 设备昵称 */
    public String NickName;
    /** 查看账号 */
    public String View_Account;
    /** 查看密码 */
    public String View_Password;
    /** UID */
    public String UID;
    /** 设备状态 */
    public String Status;
    /** 信道个数 */
    public int ChannelIndex;
    /** 信道影像截图 */
    public Bitmap Snapshot;
    /** 推送通知 */
    public int EventNotification;
    /** 支持模式 */
    public int Mode;
    /** 是否在线(遍历局域网) */
    public boolean Online;
    /**
     * 是否需要提示格式化SD卡(当设备无SD卡的时候不能每次连接设备完后都提示);
     */
    public boolean ShowTipsForFormatSDCard;
    /** 是否安装前置摄像头 */
    public String YSGN;
    /**
     * 移动侦测灵敏度 0：无移动侦测
     */
    public String DEFE;
    /**
     * 移动侦测灵敏度 0：无移动侦测
     */
    private String CARSDEFE;
    /**
     * 移动侦测灵敏度 0：无移动侦测
     */
    private String PETSDEFE;

    /**
     * 亮度
     */
    public String LUMI;
    /** 对比度 */
    public String CONT;

    /**
     * 饱和度
     */
    public String SATU;
    /**
     * 摄像机前后翻转
     */
    public String FV;
    /**
     * 摄像机左右翻转
     */
    public String FH;
    /** 摄像机软件版本 */
    public String VER;

    /** 摄像机画面大小 平台 */
    public String RES;
    /** 录像方式 */
    public String VO;

    /** 摄像机状态 */
    public String STATE;
    /** SD卡的状态 */
    private String SD_STATE;
    /** 音频编码格式 */
    public String PT;
    /** 视频编码格式 */
    public String FC;
    /** 是否连接远程nfs服务器 */
    private String NFS;
    /** 是否要开启音频 */
    private String AUDIO;
    /** LED控制 */
    private String LED;
    /** 设备更新时间 */
    private String UTIME = "";
    /** 设备最新版本 */
    private String firmwareLatestVersion;
    /** 设备固件版本类型 */
    private String versionType;
    /** 优先级 */
    private String sort;
    /** 录像时间 */
    private String RECORDTIME;
    /** rtsp 流名字 */
    private String rtsp;

    /**
     * 是否是行为（重点物品区域）监测机器
     */
    private String articleMonitor;
    /**
     * 是否是禁止入侵监测区域
     */
    private String armingArea;

    /**
     * 是否支持H265
     */
    private String SET_ENCODE_H265;

    /**
     * armingArea and articleMonitor are the last two constructor arguments; nothing checks or
     * defaults them, so a null passed in comes back as null.
     */
    public String getArmingArea() {
        return armingArea;
    }

    public void setArmingArea(String armingArea) {
        this.armingArea = armingArea;
    }

    public String getArticleMonitor() {
        return articleMonitor;
    }

    public void setArticleMonitor(String articleMonitor) {
        this.articleMonitor = articleMonitor;
    }

    /**
     * CARSDEFE and PETSDEFE are private, unlike the public DEFE field, so outside the constructor
     * they can only be changed through these setters.
     */
    public String getCARSDEFE() {
        return CARSDEFE;
    }

    public void setCARSDEFE(String CARSDEFE) {
        this.CARSDEFE = CARSDEFE;
    }

    public String getPETSDEFE() {
        return PETSDEFE;
    }

    public void setPETSDEFE(String PETSDEFE) {
        this.PETSDEFE = PETSDEFE;
    }

    /**
     * Holds the constructor's recordTime argument; the field and parameter names differ, so
     * searching for one will not find the other.
     */
    public String getRECORDTIME() {
        return RECORDTIME;
    }

    public void setRECORDTIME(String RECORDTIME) {
        this.RECORDTIME = RECORDTIME;
    }

    /**
     * Held as a String with no parsing or range check, exactly as given to the constructor or
     * setter.
     */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getPT() {
        return PT;
    }

    public void setPT(String PT) {
        this.PT = PT;
    }

    public String getFC() {
        return FC;
    }

    public void setFC(String FC) {
        this.FC = FC;
    }

    public String getVER() {
        return VER;
    }

    public void setVER(String VER) {
        this.VER = VER;
    }

    public String getVO() {
        return VO;
    }

    public void setVO(String VO) {
        this.VO = VO;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        this.NickName = nickName;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getView_Account() {
        return View_Account;
    }

    public void setView_Account(String view_Account) {
        this.View_Account = view_Account;
    }

    public String getView_Password() {
        return View_Password;
    }

    public void setView_Password(String view_Password) {
        this.View_Password = view_Password;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public int getMode() {
        return Mode;
    }

    public void setMode(int mode) {
        this.Mode = mode;
    }

    /**
     * Returns the stored Bitmap reference itself, so a caller that recycles or alters it affects
     * this object as well.
     */
    public Bitmap getSnapshot() {
        return Snapshot;
    }

    public void setSnapshot(Bitmap snapshot) {
        this.Snapshot = snapshot;
    }

    public int getEventNotification() {
        return EventNotification;
    }

    public void setEventNotification(int eventNotification) {
        this.EventNotification = eventNotification;
    }

    public int getChannelIndex() {
        return ChannelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.ChannelIndex = channelIndex;
    }

    /**
     * False after construction; it turns true only through setOnline or a direct write to the
     * public Online field.
     */
    public boolean isOnline() {
        return Online;
    }

    public void setOnline(boolean online) {
        this.Online = online;
    }

    /**
     * Every new instance starts with this true, set by the constructor regardless of its
     * arguments.
     */
    public boolean isShowTipsForFormatSDCard() {
        return ShowTipsForFormatSDCard;
    }

    /**
     * Assigns without this.: the parameter starts lowercase, so the name on the left resolves to
     * the field.
     */
    public void setShowTipsForFormatSDCard(boolean showTipsForFormatSDCard) {
        ShowTipsForFormatSDCard = showTipsForFormatSDCard;
    }

    public String getYSGN() {
        return YSGN;
    }

    public void setYSGN(String YSGN) {
        this.YSGN = YSGN;
    }

    public String getDEFE() {
        return DEFE;
    }

    public void setDEFE(String DEFE) {
        this.DEFE = DEFE;
    }

    public String getLUMI() {
        return LUMI;
    }

    public void setLUMI(String LUMI) {
        this.LUMI = LUMI;
    }

    public String getCONT() {
        return CONT;
    }

    public void setCONT(String CONT) {
        this.CONT = CONT;
    }

    public String getSATU() {
        return SATU;
    }

    public void setSATU(String SATU) {
        this.SATU = SATU;
    }

    public String getFV() {
        return FV;
    }

    public void setFV(String FV) {
        this.FV = FV;
    }

    public String getFH() {
        return FH;
    }

    public void setFH(String FH) {
        this.FH = FH;
    }

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String STATE) {
        this.STATE = STATE;
    }

    public String getRES() {
        return RES;
    }

    public void setRES(String RES) {
        this.RES = RES;
    }

    /**
     * SD_STATE, NFS, AUDIO and LED are private, so apart from the constructor these setters are
     * their only writers.
     */
    public String getSD_STATE() {
        return SD_STATE;
    }

    public void setSD_STATE(String SD_STATE) {
        this.SD_STATE = SD_STATE;
    }

    public String getNFS() {
        return NFS;
    }

    public void setNFS(String NFS) {
        this.NFS = NFS;
    }

    public String getAUDIO() {
        return AUDIO;
    }

    public void setAUDIO(String AUDIO) {
        this.AUDIO = AUDIO;
    }

    public String getLED() {
        return LED;
    }

    public void setLED(String LED) {
        this.LED = LED;
    }

    /**
     * The empty-string initializer of UTIME is overwritten by the constructor's UTIME argument on
     * every instance, so this still returns null if null was passed in.
     */
    public String getUTIME() {
        return UTIME;
    }

    public void setUTIME(String UTIME) {
        this.UTIME = UTIME;
    }

    public String getFirmwareLatestVersion() {
        return firmwareLatestVersion;
    }

    public void setFirmwareLatestVersion(String firmwareLatestVersion) {
        this.firmwareLatestVersion = firmwareLatestVersion;
    }

    public String getVersionType() {
        return versionType;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    /**
     * Holds the constructor's rtspName argument; the accessor names follow the field, not the
     * parameter.
     */
    public String getRtsp() {
        return rtsp;
    }

    public void setRtsp(String rtsp) {
        this.rtsp = rtsp;
    }

    /**
     * All 36 arguments are positional and most are adjacent Strings, so two swapped arguments
     * still compile and silently land in the wrong fields; each call must follow this order
     * exactly.
     */
    public DeviceInfo(
            String uuid,
            String nickname,
            String uid,
            String view_account,
            String view_password,
            String status,
            int eventNotification,
            int channelIndex,
            Bitmap snapshot,
            String STATE,
            String YSGN,
            String DEFE,
            String LUMI,
            String CONT,
            String SATU,
            String FV,
            String FH,
            String VER,
            String RES,
            String VO,
            String PT,
            String FC,
            String SD_STATE,
            String NFS,
            String AUDIO,
            String LED,
            String UTIME,
            String firmwareLatestVersion,
            String versionType,
            String sort,
            String recordTime,
            String rtspName,
            String carsdefe,
            String petsdefe,
            String armingArea,
            String articleMonitor
    ) {
        // Assignment order carries no meaning, as no field is read while another is set, so these
        // lines can be reordered freely.
        this.VO = VO;
        this.VER = VER;
        this.RES = RES;
        this.STATE = STATE;
        this.YSGN = YSGN;
        this.DEFE = DEFE;
        this.LUMI = LUMI;
        this.CONT = CONT;
        this.SATU = SATU;
        this.FV = FV;
        this.FH = FH;
        this.UUID = uuid;
        this.NickName = nickname;
        this.UID = uid;
        this.View_Account = view_account;
        this.View_Password = view_password;
        this.Status = status;
        this.EventNotification = eventNotification;
        this.ChannelIndex = channelIndex;
        this.Snapshot = snapshot;
        // Not taken from any argument: every new object starts offline and set to show the SD card
        // format prompt until changed.
        this.Online = false;
        this.ShowTipsForFormatSDCard = true;
        this.PT = PT;
        this.FC = FC;
        this.SD_STATE = SD_STATE;
        this.NFS = NFS;
        this.AUDIO = AUDIO;
        this.LED = LED;
        this.UTIME = UTIME;
        this.firmwareLatestVersion = firmwareLatestVersion;
        this.versionType = versionType;
        this.sort = sort;
        this.RECORDTIME = recordTime;
        this.rtsp = rtspName;
        this.CARSDEFE = carsdefe;
        this.PETSDEFE = petsdefe;
        this.armingArea = armingArea;
        this.articleMonitor = articleMonitor;

    }

    /**
     * Returns an empty string instead of null, so callers can compare or check length without a
     * null test; a fresh object reaches this branch because the constructor never sets the field.
     */
    public String getSET_ENCODE_H265() {
        return SET_ENCODE_H265 == null ? "" : SET_ENCODE_H265;
    }

    public void setSET_ENCODE_H265(String SET_ENCODE_H265) {
        // Stores null as an empty string, so after any call the field is non-null; the getter's
        // check covers only the never-set case.
        this.SET_ENCODE_H265 = SET_ENCODE_H265 == null ? "" : SET_ENCODE_H265;

    }

    /**
     * Same null-to-empty rule as getSET_ENCODE_H265; the field it reads is declared after the
     * methods, which Java allows since field position does not affect method bodies.
     */
    public String getSET_LAN_MODE() {
        return SET_LAN_MODE == null ? "" : SET_LAN_MODE;

    }

    /**
     * Turns null into an empty string; this setter is the field's only writer, so once called the
     * field stays non-null.
     */
    public void setSET_LAN_MODE(String SET_LAN_MODE) {
        this.SET_LAN_MODE = SET_LAN_MODE == null ? "" : SET_LAN_MODE;
    }

    /**
     * 是否支持局域网
     */
    private String SET_LAN_MODE;

}
