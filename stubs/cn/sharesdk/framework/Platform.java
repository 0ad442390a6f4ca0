// Stand-in for ShareSDK's Platform: a named share target and the parameters handed to it.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

/**
 * Keeps only a platform's name and its share parameters; the library's Platform also performs the
 * share and reports to a PlatformActionListener, which this stub never does.
 */
public class Platform {

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_VIDEO = 6;
    public static final int SHARE_FILE = 8;
    /** Action code reported to PlatformActionListener for a share. */
    public static final int ACTION_SHARE = 9;

    private final String name;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private String text, title, titleUrl, imagePath, imageUrl, filePath;
        private Bitmap imageData;
        private int shareType;

        public void setText(String text) { this.text = text; }
        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setImagePath(String imagePath) { this.imagePath = imagePath; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setFilePath(String filePath) { this.filePath = filePath; }
        public void setImageData(Bitmap imageData) { this.imageData = imageData; }
        public void setShareType(int shareType) { this.shareType = shareType; }

        public String getText() { return text; }
        public String getTitle() { return title; }
        public String getTitleUrl() { return titleUrl; }
        public String getImagePath() { return imagePath; }
        public String getImageUrl() { return imageUrl; }
        public String getFilePath() { return filePath; }
        public Bitmap getImageData() { return imageData; }
        public int getShareType() { return shareType; }
    }
}
