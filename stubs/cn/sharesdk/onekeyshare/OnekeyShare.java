// Stand-in for ShareSDK's OnekeyShare: a platform list, then the content goes to Android's own share sheet (no network).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.youtube.Youtube;

public class OnekeyShare {

    private final List<String> hidden = new ArrayList<>();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    /** There is no platform sign-in here, so there is no SSO to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Lists the platforms that are not hidden; the pick is customised, then shared. */
    public void show(final Context context) {
        Platform[] all = {new SinaWeibo(), new Wechat(), new WechatMoments(), new QQ(), new QZone(),
                new Facebook(), new Instagram(), new Youtube()};
        final List<Platform> shown = new ArrayList<>();
        for (Platform p : all) {
            if (!hidden.contains(p.getName())) shown.add(p);
        }
        String[] names = new String[shown.size()];
        for (int i = 0; i < names.length; i++) names[i] = shown.get(i).getName();
        new AlertDialog.Builder(context)
                .setItems(names, (dialog, which) -> share(context, shown.get(which)))
                .show();
    }

    private void share(Context context, Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) customizeCallback.onShare(platform, params);
        Intent send = new Intent(Intent.ACTION_SEND);
        String file = params.getFilePath() != null ? params.getFilePath() : params.getImagePath();
        if (file != null) {
            boolean image = params.getFilePath() == null || params.getShareType() == Platform.SHARE_IMAGE;
            send.setType(image ? "image/*" : params.getShareType() == Platform.SHARE_VIDEO || file.endsWith(".mp4") ? "video/*" : "*/*");
            send.putExtra(Intent.EXTRA_STREAM, uriOf(context, new File(file)));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            send.setType("text/plain");
        }
        String text = params.getText();
        if (params.getImageUrl() != null) text = text == null ? params.getImageUrl() : text + " " + params.getImageUrl();
        if (text != null) send.putExtra(Intent.EXTRA_TEXT, text);
        if (params.getTitle() != null) send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        try {
            Intent chooser = Intent.createChooser(send, platform.getName());
            if (!(context instanceof android.app.Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
            // In this stub onComplete fires as soon as the chooser starts, whether or not anything
            // is shared, and onCancel is never called; ShareSDK reports the outcome only after the
            // platform replies.
            if (callback != null) callback.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
        } catch (RuntimeException e) {
            // No app takes the content, or the file cannot be exposed.
            if (callback != null) callback.onError(platform, Platform.ACTION_SHARE, e);
        }
    }

    private static Uri uriOf(Context context, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            // The file lies outside the provider's paths.
            return Uri.fromFile(file);
        }
    }
}
