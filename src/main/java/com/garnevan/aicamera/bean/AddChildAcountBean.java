package com.garnevan.aicamera.bean;

/**
 * Reply to adding a sub account; data carries the new account's user id.
 */
public class AddChildAcountBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String userId;

        public String getUserId() {
            return userId;
        }
    }
}
