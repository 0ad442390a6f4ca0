// Stand-in for ShareSDK's Instagram platform: its name only (sharing goes through Android's share sheet).
package cn.sharesdk.instagram;

import cn.sharesdk.framework.Platform;

public class Instagram extends Platform {
    public static final String NAME = "Instagram";

    public Instagram() {
        super(NAME);
    }
}
