// Stand-in for ShareSDK's Youtube platform: its name only (sharing goes through Android's share sheet).
package cn.sharesdk.youtube;

import cn.sharesdk.framework.Platform;

public class Youtube extends Platform {
    public static final String NAME = "Youtube";

    public Youtube() {
        super(NAME);
    }
}
