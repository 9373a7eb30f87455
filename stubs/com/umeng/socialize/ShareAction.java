// Stand-in for Umeng share's com.umeng.socialize.ShareAction (Umeng social share service). There is no share
// service here: share() writes the built share (platform, title, text, link, picture) to the log (tag
// "ShareAction") and reports it done through the listener's onResult.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage media;
    private String title;
    private String text;
    private String targetUrl;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        Log.i("ShareAction", activity.getClass().getSimpleName() + " shares to " + platform + ": " + title + " / "
                + text + " / " + targetUrl + (media != null ? " / picture " + media.getResourceId() : ""));
        if (callback != null) {
            callback.onResult(platform);
        }
    }
}
