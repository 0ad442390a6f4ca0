/*
 * Represents a camera list reply. cameraModels holds one entry per camera, with ids, name,
 * creation time, a version string and a local check flag marking entries chosen for deletion.
 * Fields map one-to-one to accessors, except sort, which has only a getter.
 */
package com.garnevan.aicamera.bean;

import java.util.List;

/**
 * 描述：获取deviceid
 */
public class GetDeviceIdBean extends BaseBean {
	private List<CameraModelsBean> cameraModels;

	public List<CameraModelsBean> getCameraModels() {
		return cameraModels;
	}

	public void setCameraModels(List<CameraModelsBean> cameraModels) {
		this.cameraModels = cameraModels;
	}

	public static class CameraModelsBean {
		/**
		 * uId : 1
		 * deviceId :
		 * deviceName : 屋子摄像头
		 * createTime : 2018-05-31 16:04:40
		 * topVersion : saos-1.0.0.img
		 * versionType : 1
		 */
		private int uId;  //隐形id
		private String deviceId;
		private String deviceName;
		private String createTime;
		private String topVersion;
		/**
		 * A String here, so the 0 and 1 codes are compared as text, for example
		 * "1".equals(getVersionType()).
		 */
		private String versionType;  // 0 固件 1 镜像
		/**
		 * No setter exists, so sort can only be filled by direct field access or reflection.
		 */
		private String sort;
		/**
		 * Package-private, with a default of false. It is not in the sample reply, so each new
		 * entry starts unselected until setCheck is called.
		 */
		boolean check;  //记录当前选择是否需要删除

		public String getSort() {
			return sort;
		}

		public int getUId() {
			return uId;
		}

		public void setUId(int uId) {
			this.uId = uId;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getDeviceName() {
			return deviceName;
		}

		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getTopVersion() {
			return topVersion;
		}

		public void setTopVersion(String topVersion) {
			this.topVersion = topVersion;
		}

		public String getVersionType() {
			return versionType;
		}

		public void setVersionType(String versionType) {
			this.versionType = versionType;
		}

		public boolean isCheck() {
			return check;
		}

		public void setCheck(boolean check) {
			this.check = check;
		}
	}
}
