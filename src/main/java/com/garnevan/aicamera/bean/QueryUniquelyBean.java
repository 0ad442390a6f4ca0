package com.garnevan.aicamera.bean;

import java.util.List;

/**
 * The phones (terminals) trusted for the account, each with its unique identifier.
 */
public class QueryUniquelyBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String terminalName;
        private String uniquelyIdentifies;

        public String getTerminalName() {
            return terminalName;
        }

        public String getUniquelyIdentifies() {
            return uniquelyIdentifies;
        }
    }
}
