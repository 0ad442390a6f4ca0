package com.garnevan.aicamera.bean;

import java.util.List;

/**
 * One page of "wonderful moment" pictures: result holds the page number and its rows.
 */
public class BeautyBean extends BaseBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int page;
        private List<RowsBean> rows;

        public int getPage() {
            return page;
        }

        public List<RowsBean> getRows() {
            return rows;
        }

        /**
         * One stored picture: the image server address, the file name and when it was taken.
         */
        public static class RowsBean {
            private String imgAddress;
            private String imgName;
            private String createTime;

            public String getImgAddress() {
                return imgAddress;
            }

            public String getImgName() {
                return imgName;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
