// Stand-in for ShareSDK's QZone platform: its name only (sharing goes through Android's share sheet).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
