package com.garnevan.aicamera.bean;

/**
 * Reply to uploading a picture for sharing; data holds the URL it can be shared under.
 */
public class GetImageUrlBean extends BaseBean {
    private ImageUrlBean data;

    public ImageUrlBean getData() {
        return data;
    }

    public static class ImageUrlBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
