// Stand-in for ShareSDK's Facebook platform: its name only (sharing goes through Android's share sheet).
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME);
    }
}
