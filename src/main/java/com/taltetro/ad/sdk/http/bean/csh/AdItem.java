/*
 * Describes one ad creative as sent by the server: display text and images, size, links, a package
 * name and channel id. It also holds many string lists named after events such as clicks,
 * exposure, download, install and video playback. fromJson fills it from JSON with one setter per
 * key, and the class is Serializable so a whole instance can be passed on. Scalars default to 0 or
 * the empty string when a key is missing. Each list comes from JsonArrays.toStringList applied to
 * optJSONArray, which is null when the key is absent or not an array.
 */
package com.taltetro.ad.sdk.http.bean.csh;

import com.taltetro.ad.sdk.util.json.JsonArrays;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class AdItem implements Serializable {

    /**
     * fromJson never sets this, so it stays the empty string unless setExtra is called. Starting
     * from "" rather than null lets readers use it without a null check, unless setExtra is given
     * null.
     */
    private String extra = "";

    /**
     * Returns null for a null object, so AdConfig and FlowInfo can pass optJSONObject results
     * straight in. Any other object yields an instance, even one holding none of the keys.
     */
    public static AdItem fromJson(JSONObject object) {
        if (object == null) {
            return null;
        }
        AdItem ad = new AdItem();
        // Height comes from "adh" and width from "adw". Absent or non-numeric values become 0, so
        // 0 here means the size was not sent or could not be read as a number.
        ad.setAdHeight(object.optInt("adh"));
        ad.setAdWidth(object.optInt("adw"));
        ad.setClcUrl(object.optString("clcUrl"));
        ad.setCreativeType(object.optString("creativeType"));
        ad.setDesc(object.optString("desc"));
        ad.setImgSrc(object.optString("imgSrc"));
        ad.setNoticeUrl(object.optString("noticeUrl"));
        ad.setTitle(object.optString("title"));
        ad.setAdText(object.optString("adText"));
        ad.setAdLogo(object.optString("adLogo"));
        // "video" and "videoUrl" are separate keys read into separate fields, so a reply may fill
        // one, both or neither.
        ad.setVideo(object.optString("video"));
        ad.setVideoUrl(object.optString("videoUrl"));
        // Several keys differ from the field names: "adid", "pkgname", "playstart" and "playend"
        // are lower case. A key spelled any other way gives an empty value rather than an error.
        ad.setAdId(object.optString("adid"));
        ad.setDeepLink(object.optString("deepLink"));
        ad.setPkgName(object.optString("pkgname"));
        // From here on, each list is built by JsonArrays.toStringList from optJSONArray, which
        // passes null when the key is missing or holds something other than an array. What the
        // field holds in that case is decided by toStringList.
        ad.setImgs(JsonArrays.toStringList(object.optJSONArray("imgs")));
        ad.setCallbackNoticeUrls(JsonArrays.toStringList(object.optJSONArray("callbackNoticeUrls")));
        ad.setClickNoticeUrls(JsonArrays.toStringList(object.optJSONArray("clickNoticeUrls")));
        ad.setExposureNoticeUrls(JsonArrays.toStringList(object.optJSONArray("exposureNoticeUrls")));
        ad.setActive(JsonArrays.toStringList(object.optJSONArray("active")));
        // The download and install stage lists ("downstart", "downsucc", "inststart", "instsucc")
        // are read the same way.
        ad.setDownstart(JsonArrays.toStringList(object.optJSONArray("downstart")));
        ad.setDownsucc(JsonArrays.toStringList(object.optJSONArray("downsucc")));
        ad.setInststart(JsonArrays.toStringList(object.optJSONArray("inststart")));
        ad.setInstsucc(JsonArrays.toStringList(object.optJSONArray("instsucc")));
        // interaction and channelId use optInt, so a missing key gives 0 and a numeric string such
        // as "3" is still read as 3.
        ad.setInteraction(object.optInt("interaction"));
        ad.setChannelId(object.optInt("channelId"));
        ad.setInstsucc(JsonArrays.toStringList(object.optJSONArray("instsucc")));
        // The playback-stage lists "playstart", "playend", "closeLinear", "firstQuartile",
        // "midpoint", "thirdQuartile" and "skip" are each read the same way as the lists above.
        ad.setPlayStart(JsonArrays.toStringList(object.optJSONArray("playstart")));
        ad.setPlayEnd(JsonArrays.toStringList(object.optJSONArray("playend")));
        ad.setCloseLinear(JsonArrays.toStringList(object.optJSONArray("closeLinear")));
        ad.setFirstQuartile(JsonArrays.toStringList(object.optJSONArray("firstQuartile")));
        ad.setMidpoint(JsonArrays.toStringList(object.optJSONArray("midpoint")));
        ad.setThirdQuartile(JsonArrays.toStringList(object.optJSONArray("thirdQuartile")));
        ad.setSkip(JsonArrays.toStringList(object.optJSONArray("skip")));
        return ad;
    }

    private String creativeType;//创意类型
    private int adHeight;//图片高度
    private int adWidth;//图片宽度
    private String clcUrl;//文案跳转链接
    private String desc;//导语文案
    private String imgSrc;//大图url
    private String noticeUrl;//曝光上报Url
    private String title;//标题
    private String adText;//广告文字
    private String adLogo;//广告logo图片
    private String video;//视频地址
    private List<String> imgs;//图集
    /**
     * Plain string lists parsed from "callbackNoticeUrls" and "clickNoticeUrls";
     * "exposureNoticeUrls" below is handled the same way.
     */
    private List<String> callbackNoticeUrls;
    private List<String> clickNoticeUrls;
    private int interaction;//互动
    /**
     * Read from the lower-case key "adid".
     */
    private String adId;
    private String deepLink;
    private List<String> exposureNoticeUrls;

    private List<String> active; //激活上报
    private List<String> downstart;//下载开始上报
    private List<String> downsucc;//下载完成上报
    private List<String> inststart;//安装开始上报
    private List<String> instsucc;//安装成功上报
    private String pkgName; //包名
    private int channelId;//渠道id

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public String getClcUrl() {
        return clcUrl;
    }

    public void setClcUrl(String clcUrl) {
        this.clcUrl = clcUrl;
    }

    public String getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdText() {
        return adText;
    }

    public void setAdText(String adText) {
        this.adText = adText;
    }

    public String getAdLogo() {
        return adLogo;
    }

    public void setAdLogo(String adLogo) {
        this.adLogo = adLogo;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public List<String> getCallbackNoticeUrls() {
        return callbackNoticeUrls;
    }

    public void setCallbackNoticeUrls(List<String> callbackNoticeUrls) {
        this.callbackNoticeUrls = callbackNoticeUrls;
    }

    public List<String> getClickNoticeUrls() {
        return clickNoticeUrls;
    }

    public void setClickNoticeUrls(List<String> clickNoticeUrls) {
        this.clickNoticeUrls = clickNoticeUrls;
    }

    public int getInteraction() {
        return interaction;
    }

    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setActive(List<String> active) {
        this.active = active;
    }

    public List<String> getDownstart() {
        return downstart;
    }

    public void setDownstart(List<String> downstart) {
        this.downstart = downstart;
    }

    public List<String> getDownsucc() {
        return downsucc;
    }

    public void setDownsucc(List<String> downsucc) {
        this.downsucc = downsucc;
    }

    public List<String> getInststart() {
        return inststart;
    }

    public void setInststart(List<String> inststart) {
        this.inststart = inststart;
    }

    public List<String> getInstsucc() {
        return instsucc;
    }

    public void setInstsucc(List<String> instsucc) {
        this.instsucc = instsucc;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public List<String> getExposureNoticeUrls() {
        return exposureNoticeUrls;
    }

    public void setExposureNoticeUrls(List<String> exposureNoticeUrls) {
        this.exposureNoticeUrls = exposureNoticeUrls;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
    /**
     * These video fields are declared after the accessors above, but fromJson fills them in the
     * same pass as every other field.
     */
    private	String  videoUrl	;//视频地址
    private List<String> playStart;
    private List<String> playEnd;
    private List<String> closeLinear;
    private List<String> firstQuartile;
    private List<String> midpoint;
    private List<String> thirdQuartile;
    private List<String>  skip;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<String> getPlayStart() {
        return playStart;
    }

    public void setPlayStart(List<String> playStart) {
        this.playStart = playStart;
    }

    public List<String> getPlayEnd() {
        return playEnd;
    }

    public void setPlayEnd(List<String> playEnd) {
        this.playEnd = playEnd;
    }

    public List<String> getCloseLinear() {
        return closeLinear;
    }

    public void setCloseLinear(List<String> closeLinear) {
        this.closeLinear = closeLinear;
    }

    public List<String> getFirstQuartile() {
        return firstQuartile;
    }

    public void setFirstQuartile(List<String> firstQuartile) {
        this.firstQuartile = firstQuartile;
    }

    public List<String> getMidpoint() {
        return midpoint;
    }

    public void setMidpoint(List<String> midpoint) {
        this.midpoint = midpoint;
    }

    public List<String> getThirdQuartile() {
        return thirdQuartile;
    }

    public void setThirdQuartile(List<String> thirdQuartile) {
        this.thirdQuartile = thirdQuartile;
    }

    public void setSkip(List<String> skip) {
        this.skip = skip;
    }
}
