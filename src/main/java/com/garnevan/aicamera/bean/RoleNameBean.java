/*
 * Parsed reply that lists the roles a face can be given. Each role pairs a numeric id with its
 * display name, and both are only read after parsing.
 */
package com.garnevan.aicamera.bean;

import java.util.List;

/**
 * The roles a followed face can be given (family, friend, ...).
 */
public class RoleNameBean extends BaseBean {
    private List<RoleModelsBean> roleModels;

    public List<RoleModelsBean> getRoleModels() {
        return roleModels;
    }

    public static class RoleModelsBean {
        private int roleId;
        private String roleName;

        public int getRoleId() {
            return roleId;
        }

        public String getRoleName() {
            return roleName;
        }
    }
}
