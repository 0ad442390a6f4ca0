/*
 * Models a sub-account list reply: data holds the accounts, and each account holds its own list of
 * devices. All three levels are plain getter and setter holders with no checks. Ids and times stay
 * Strings, and only versionType is numeric.
 */
package com.garnevan.aicamera.bean;

import java.util.List;

public class ChildAccountBean extends BaseBean {
	/**
	 * Description 子账户信息实体类
	 **/
	public class DataBean {
		/**
		 * panId : 123213
		 * createTime :
		 * devices : [{"createTime":"","deviceId":"","deviceName":""}]
		 * loginName :
		 * headPortraitUrl
		 * userId
		 */
		private String panId;
		private String createTime;
		private List<DevicesEntity> devices;
		private String loginName;
		private String headPortraitUrl;
		private String userId;

		public void setPanId(String panId) {
			this.panId = panId;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public void setDevices(List<DevicesEntity> devices) {
			this.devices = devices;
		}

		public void setLoginName(String loginName) {
			this.loginName = loginName;
		}

		public void setHeadPortraitUrl(String headPortraitUrl) {
			this.headPortraitUrl = headPortraitUrl;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getPanId() {
			return panId;
		}

		public String getCreateTime() {
			return createTime;
		}

		public List<DevicesEntity> getDevices() {
			return devices;
		}

		public String getLoginName() {
			return loginName;
		}

		public String getHeadPortraitUrl() {
			return headPortraitUrl;
		}

		public String getUserId() {
			return userId;
		}

		/**
		 * A non-static class nested inside the non-static DataBean. Creating one in code needs a
		 * DataBean instance, and creating that needs a ChildAccountBean (outer.new DataBean()).
		 * Each instance keeps a reference to its enclosing object.
		 */
		public class DevicesEntity {
			/**
			 * createTime:"2018-07-04 11:28:08",
			 * deviceId:"162617",
			 * deviceName：蓝牙名称
			 * versionType：版本号
			 */
			private String createTime;
			private String deviceId;
			private String deviceName;
			/**
			 * An int here, while GetDeviceIdBean keeps its versionType as a String, so values from
			 * the two replies are not directly comparable without conversion.
			 */
			private int versionType;
			private String sort;

			public String getSort() {
				return sort;
			}

			public void setSort(String sort) {
				this.sort = sort;
			}

			public void setVersionType(int versionType) {
				this.versionType = versionType;
			}

			public void setCreateTime(String createTime) {
				this.createTime = createTime;
			}

			public void setDeviceId(String deviceId) {
				this.deviceId = deviceId;
			}

			public void setDeviceName(String deviceName) {
				this.deviceName = deviceName;
			}

			public int getVersionType() {
				return versionType;
			}

			public String getCreateTime() {
				return createTime;
			}

			public String getDeviceId() {
				return deviceId;
			}

			public String getDeviceName() {
				return deviceName;
			}
		}
	}

	/**
	 * Stays null until set. An empty reply list and an absent one therefore differ, and callers
	 * have to handle both.
	 */
	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}
}
