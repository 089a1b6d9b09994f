/*
 * Builds share data from either a link's query or a JSON string, maps the target through
 * toPlatform, and turns the result into share SDK parameters in shareParams. Both parsers fill the
 * same six fields. The bitmap is never parsed and can only be set afterwards through setPicBitmap.
 * shareParams prefers the bitmap, then the picture url, then a web page share.
 */
package com.lanbelio.view.webpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * What a web page shares: title, description, link, icon, an optional picture (url or bitmap)
 * and the platform to share to.
 */
public class ShareInfo {

    private String title;
    private String desc;
    private String link;
    private String icon;
    private String pic;
    private Bitmap picBitmap;
    private String platform;

    /**
     * From a share link's query: title, desc, link, icon, pic and to (the platform: wechat,
     * moments, qq, qzone or weibo, or a share SDK platform name).
     */
    public static ShareInfo parse(String url, Context context) {
        ShareInfo info = new ShareInfo();
        // A null or empty url gives an info whose fields are all null rather than an exception.
        if (TextUtils.isEmpty(url)) {
            return info;
        }
        Uri uri = Uri.parse(url);
        // Opaque uris such as mailto:x have no query, and getQueryParameter would throw
        // UnsupportedOperationException, so their fields stay null.
        if (uri.isHierarchical()) {
            info.title = uri.getQueryParameter("title");
            info.desc = uri.getQueryParameter("desc");
            info.link = uri.getQueryParameter("link");
            info.icon = uri.getQueryParameter("icon");
            info.pic = uri.getQueryParameter("pic");
            info.platform = toPlatform(uri.getQueryParameter("to"));
        }
        return info;
    }

    /**
     * From the page's share data, a JSON object with the same keys as {@link #parse}.
     */
    public static ShareInfo parseFromJson(Context context, String json) {
        ShareInfo info = new ShareInfo();
        // Malformed or null json throws inside this block; the exception is printed and the info
        // is returned with whatever fields were set before it, possibly none.
        try {
            JSONObject object = new JSONObject(json);
            info.title = optString(object, "title");
            info.desc = optString(object, "desc");
            info.link = optString(object, "link");
            info.icon = optString(object, "icon");
            info.pic = optString(object, "pic");
            info.platform = toPlatform(optString(object, "to"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private static String optString(JSONObject object, String key) {
        // isNull is true for both a missing key and a JSON null, so both give null here instead of
        // the text "null"; numbers and booleans come back as text, e.g. 5 becomes "5".
        return object.isNull(key) ? null : object.optString(key, null);
    }

    private static String toPlatform(String to) {
        if (TextUtils.isEmpty(to)) {
            return null;
        }
        // Matching ignores case, so "WeChat" and "WEIXIN" both give Wechat.NAME.
        switch (to.toLowerCase()) {
            case "wechat":
            case "weixin":
                return Wechat.NAME;
            case "moments":
            case "timeline":
            case "wechatmoments":
                return WechatMoments.NAME;
            case "qq":
                return QQ.NAME;
            case "qzone":
                return QZone.NAME;
            case "weibo":
            case "sinaweibo":
                return SinaWeibo.NAME;
            // Unknown names pass through unchanged and keep their original case, e.g. "Facebook"
            // stays "Facebook".
            default:
                return to;
        }
    }

    /**
     * The share SDK parameters: a picture share when there is a picture, else a web page share
     * with the icon as its image.
     */
    public Platform.ShareParams shareParams() {
        // The link is used as both the title url and the url, and desc becomes the text.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(link);
        sp.setText(desc);
        sp.setUrl(link);
        // With both a bitmap and a pic url set, only the bitmap is shared and pic is ignored.
        if (picBitmap != null) {
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setImageData(picBitmap);
        } else if (!TextUtils.isEmpty(pic)) {
            sp.setShareType(Platform.SHARE_IMAGE);
            sp.setImageUrl(pic);
        } else {
            // The icon is only an image for a web page share; it is not used when a picture is
            // shared.
            sp.setShareType(Platform.SHARE_WEBPAGE);
            if (!TextUtils.isEmpty(icon)) {
                sp.setImageUrl(icon);
            }
        }
        return sp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPic() {
        return pic;
    }

    /**
     * No getter exists and neither parser sets it; it only changes what shareParams builds.
     */
    public void setPicBitmap(Bitmap picBitmap) {
        this.picBitmap = picBitmap;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
