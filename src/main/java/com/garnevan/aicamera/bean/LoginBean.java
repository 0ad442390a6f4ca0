/*
 * Holds the result of a login, with the user's profile in one nested MemberModelsBean that is
 * reached through getMemberModels.
 */
package com.garnevan.aicamera.bean;

import java.io.Serializable;

public class LoginBean extends BaseBean implements Serializable {

    /**
     * The field is named data, but its accessors are getMemberModels and setMemberModels; anything
     * that maps by field name sees "data" and anything that maps by accessor name sees
     * "memberModels".
     */
    private MemberModelsBean data;

    public MemberModelsBean getMemberModels() {
        return data;
    }

    public void setMemberModels(MemberModelsBean data) {
        this.data = data;
    }

    /**
     * User profile fields, all Strings except userId. The setters store their arguments as given,
     * with no null handling, so any getter may return null.
     */
    public static class MemberModelsBean {
        private String userName;
        private String registerId;
        private String headPoritraitUrl;
        private String loginName;
        private String nickname;
        private String pId;
        private String callPhone;
        /**
         * An int that defaults to 0 until set.
         */
        private int userId;//用户id

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setRegisterId(String registerId) {
            this.registerId = registerId;
        }

        public void setHeadPoritraitUrl(String headPoritraitUrl) {
            this.headPoritraitUrl = headPoritraitUrl;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPId(String pId) {
            this.pId = pId;
        }

        public void setCallPhone(String callPhone) {
            this.callPhone = callPhone;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getRegisterId() {
            return registerId;
        }

        public String getHeadPoritraitUrl() {
            return headPoritraitUrl;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPId() {
            return pId;
        }

        public String getCallPhone() {
            return callPhone;
        }

        public int getUserId() {
            return userId;
        }
    }
}
