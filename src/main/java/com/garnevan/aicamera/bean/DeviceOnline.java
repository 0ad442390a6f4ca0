/*
 * Carries a device status and settings reply as one flat set of String fields, one per reported
 * item. Every setter turns null into an empty string, and every getter does the same on read. No
 * getter returns null, even for a field that was never set or was filled without its setter. An
 * absent item and an empty reported value therefore look the same, so callers test isEmpty()
 * rather than null, and any numeric or on/off value has to be parsed from its text.
 */
package com.garnevan.aicamera.bean;

/**
 * 描述：设备是否在线和系统状态查询
 */
public class DeviceOnline {
	public String getLED() {
		return LED == null ? "" : LED;
	}

	public void setLED(String LED) {
		// Storing "" instead of null keeps the field itself non-null after any setter call, not
		// only the value the getter returns.
		this.LED = LED == null ? "" : LED;
	}

	public String getOTA() {
		return OTA == null ? "" : OTA;
	}

	public void setOTA(String OTA) {
		this.OTA = OTA == null ? "" : OTA;
	}

	public String getUTIME() {
		return UTIME == null ? "" : UTIME;
	}

	public void setUTIME(String UTIME) {
		this.UTIME = UTIME == null ? "" : UTIME;
	}

	public String getRECORDTIME() {
		return RECORDTIME == null ? "" : RECORDTIME;
	}

	public void setRECORDTIME(String RECORDTIME) {
		this.RECORDTIME = RECORDTIME == null ? "" : RECORDTIME;
	}

	public String getRTSP() {
		return RTSP == null ? "" : RTSP;
	}

	public void setRTSP(String RTSP) {
		this.RTSP = RTSP == null ? "" : RTSP;
	}

	public String getUID() {
		return UID == null ? "" : UID;
	}

	public void setUID(String UID) {
		this.UID = UID == null ? "" : UID;
	}

	public String getUSNWYJ_SHOW() {
		return USNWYJ_SHOW == null ? "" : USNWYJ_SHOW;
	}

	public void setUSNWYJ_SHOW(String USNWYJ_SHOW) {
		this.USNWYJ_SHOW = USNWYJ_SHOW == null ? "" : USNWYJ_SHOW;
	}

	/**
	 * SET_ENCODE_H265 and SET_LAN_MODE follow the same rule as every other field: plain text, with
	 * "" when absent.
	 */
	public String getSET_ENCODE_H265() {
		return SET_ENCODE_H265 == null ? "" : SET_ENCODE_H265;
	}

	public void setSET_ENCODE_H265(String SET_ENCODE_H265) {
		this.SET_ENCODE_H265 = SET_ENCODE_H265 == null ? "" : SET_ENCODE_H265;
	}

	public String getSET_LAN_MODE() {
		return SET_LAN_MODE == null ? "" : SET_LAN_MODE;
	}

	public void setSET_LAN_MODE(String SET_LAN_MODE) {
		this.SET_LAN_MODE = SET_LAN_MODE == null ? "" : SET_LAN_MODE;
	}

	public String getUWPJK_SHOW() {
		return UWPJK_SHOW == null ? "" : UWPJK_SHOW;
	}

	public void setUWPJK_SHOW(String UWPJK_SHOW) {
		this.UWPJK_SHOW = UWPJK_SHOW == null ? "" : UWPJK_SHOW;
	}

	private String STATE;   //在线状态
	private String RES;  // 摄像头分辨率
	private String NFS;  // 摄像头版本NFS
	private String AUDIO;// 摄像头版本AUDIO
	private String PT;    //摄像头湖区版本号
	private String FC;    //摄像头软件ID号
	private String SD_STATE;  //SD卡状态
	private String YSGN;//云升级功能
	private String DEFE;//   图像翻转
	/**
	 * Adjustment levels are stored as text, so a range check or arithmetic first needs
	 * Integer.parseInt or similar. That call throws NumberFormatException on the "" returned for
	 * an unset value.
	 */
	private String LUMI;//   亮度调节
	private String CONT;//   对比度调节
	private String SATU;// 饱和度调节
	private String FV;//摄像头灯光上下反转
	private String FH; //摄像头灯光左右反转
	private String ENNAME; //摄像头信号名字
	private String CNNAME; //中文摄像头名字
	private String VER; //摄像头版本号
	private String UID; //摄像头UID
	private String LED; // 摄像头指示灯
	private String OTA;// 摄像头OTA 固件路径
	/**
	 * Held as text, so any time arithmetic needs parsing by the caller, and "" means the value was
	 * not reported.
	 */
	private String UTIME;// 开机时间
	private String RECORDTIME;// 录屏时常
	private String RTSP;// RTSP 服务是否开启

	/**
	 * Held as text like the others. Its getter returns "" when unset, which is neither an on value
	 * nor an off value, so a caller has to decide how to treat it.
	 */
	private String CARSDEFE;// 是否开启车辆识别!
	private String PETSDEFE;//是否开启宠物识别！

	private String USNWYJ_SHOW;  //   人脸识别
	private String UWPJK_SHOW;   //   物品检测

	private String SET_LAN_MODE;
	private String SET_ENCODE_H265;

	/**
	 * Returns "" rather than null when the state was not set. A caller testing for a particular
	 * state should treat "" as a separate case from any reported value.
	 */
	public String getSTATE() {
		return STATE == null ? "" : STATE;
	}

	public void setSTATE(String STATE) {
		this.STATE = STATE == null ? "" : STATE;
	}

	public String getYSGN() {
		return YSGN == null ? "" : YSGN;
	}

	public void setYSGN(String YSGN) {
		this.YSGN = YSGN == null ? "" : YSGN;
	}

	public String getDEFE() {
		return DEFE == null ? "" : DEFE;
	}

	public void setDEFE(String DEFE) {
		this.DEFE = DEFE == null ? "" : DEFE;
	}

	public String getLUMI() {
		return LUMI == null ? "" : LUMI;
	}

	public void setLUMI(String LUMI) {
		this.LUMI = LUMI == null ? "" : LUMI;
	}

	public String getCONT() {
		return CONT == null ? "" : CONT;
	}

	public void setCONT(String CONT) {
		this.CONT = CONT == null ? "" : CONT;
	}

	public String getSATU() {
		return SATU == null ? "" : SATU;
	}

	public void setSATU(String SATU) {
		this.SATU = SATU == null ? "" : SATU;
	}

	public String getFV() {
		return FV == null ? "" : FV;
	}

	public void setFV(String FV) {
		this.FV = FV == null ? "" : FV;
	}

	public String getFH() {
		return FH == null ? "" : FH;
	}

	public void setFH(String FH) {
		this.FH = FH == null ? "" : FH;
	}

	public String getENNAME() {
		return ENNAME == null ? "" : ENNAME;
	}

	public void setENNAME(String ENNAME) {
		this.ENNAME = ENNAME == null ? "" : ENNAME;
	}

	public String getCNNAME() {
		return CNNAME == null ? "" : CNNAME;
	}

	public void setCNNAME(String CNNAME) {
		this.CNNAME = CNNAME == null ? "" : CNNAME;
	}

	public String getVER() {
		return VER == null ? "" : VER;
	}

	public void setVER(String VER) {
		this.VER = VER == null ? "" : VER;
	}

	public String getRES() {
		return RES == null ? "" : RES;
	}

	public void setRES(String RES) {
		this.RES = RES == null ? "" : RES;
	}

	public String getPT() {
		return PT == null ? "" : PT;
	}

	public void setPT(String PT) {
		this.PT = PT == null ? "" : PT;
	}

	public String getFC() {
		return FC == null ? "" : FC;
	}

	public void setFC(String FC) {
		this.FC = FC == null ? "" : FC;
	}

	public String getSD_STATE() {
		return SD_STATE == null ? "" : SD_STATE;
	}

	public void setSD_STATE(String SD_STATE) {
		this.SD_STATE = SD_STATE == null ? "" : SD_STATE;
	}

	public String getNFS() {
		return NFS == null ? "" : NFS;
	}

	public void setNFS(String NFS) {
		this.NFS = NFS == null ? "" : NFS;
	}

	public String getAUDIO() {
		return AUDIO == null ? "" : AUDIO;
	}

	public void setAUDIO(String AUDIO) {
		this.AUDIO = AUDIO == null ? "" : AUDIO;
	}

	public String getCARSDEFE() {
		return CARSDEFE == null ? "" : CARSDEFE;
	}

	public void setCARSDEFE(String CARSDEFE) {
		this.CARSDEFE = CARSDEFE == null ? "" : CARSDEFE;
	}

	public String getPETSDEFE() {
		return PETSDEFE == null ? "" : PETSDEFE;
	}

	public void setPETSDEFE(String PETSDEFE) {
		this.PETSDEFE = PETSDEFE == null ? "" : PETSDEFE;
	}
}
