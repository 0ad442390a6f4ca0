// Stand-in for ShareSDK's Wechat platform: its name only (sharing goes through Android's share sheet).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
