/*
 * Holds one customer-service chat message and builds new outgoing text, image and system messages.
 * The factory methods stamp a random prefixed id, the current time and the sender and receiver
 * names taken from CustService. CustMessageDao fills instances field by field through the setters
 * when it reads rows. Identity rests on msgId alone, and getOwnerType decides which side of the
 * conversation a message belongs to by comparing its sender with the service's receiver name.
 */
package com.lanbelio.feedback;

import android.graphics.Bitmap;
import android.text.Html;

import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.algorithm.base64.Base64Utils;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustMessageBean {
    /**
     * Sole key for equals and hashCode, and the column CustMessageDao matches on. The generators
     * build it as "txt_" or "img_" followed by a random UUID string.
     */
    private String msgId;
    private String msgType;
    private String content;
    private String fromUserName;
    private String fromUserNickName;
    private String fromUserHeadImgUrl;
    private String toUserName;
    private String mediaThumbUrl;
    private String mediaUrl;
    private String mediaLocalPath;
    private String topic;
    /**
     * Milliseconds since the epoch when set by the generators; the DAO sorts and pages messages on
     * this value.
     */
    private long createTime;
    /**
     * Status flags that the DAO stores as integer columns; on reading, any value above 0 becomes
     * true.
     */
    private boolean sent;
    private boolean read;
    private boolean exception;

    /**
     * 获取唯一标识符，用户可通过该字段定位到一条唯一的消息。
     * @return
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * 获取消息类型
     * @return
     */
    public String getMsgType() {
        return msgType;
    }

    /**
     * 消息的文本
     * @return
     */
    public String getContent() {
        // Entities such as "&amp;" or "&nbsp;" are decoded through Html.fromHtml; text without any
        // "&name;" entity is returned unchanged. Content must be non-null here, because
        // Pattern.matcher throws on null.
        Pattern variable = Pattern.compile("&\\w+;");
        Matcher matcher = variable.matcher(content);
        // When an entity is present, Html.fromHtml also parses markup, so tags such as "<b>" are
        // dropped from the result. Text that has tags but no entity is returned with its tags
        // intact.
        if (matcher.find()) {
            return Html.fromHtml(content).toString();
        }
        return content;
    }

    /**
     * 发送方的客户id
     * @return
     */
    public String getFromUserName() {
        return fromUserName;
    }

    /**
     * 发送方的昵称
     * @return
     */
    public String getFromUserNickName() {
        return fromUserNickName;
    }

    /**
     * 发送方的头像地址
     * @return
     */
    public String getFromUserHeadImgUrl() {
        return fromUserHeadImgUrl;
    }

    /**
     * 多媒体信息的缩略图地址
     * @return
     */
    public String getMediaThumbUrl() {
        return mediaThumbUrl;
    }

    /**
     * 多媒体信息的url地址
     * @return
     */
    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * 多媒体信息的本地path
     * @return
     */
    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    /**
     * 是否开始新会话 or 区分相同客户多不同会话
     * @return
     */
    public String getTopic() {
        return topic;
    }

    /**
     * 消息时间
     * @return
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 是否已发送成功
     * @return
     */
    public boolean isSent() {
        return sent;
    }

    /**
     * 是否已读
     * @return
     */
    public boolean isRead() {
        return read;
    }

    /**
     * 消息发送错误
     * @return
     */
    public boolean isException() {
        return exception;
    }

    /**
     * 获取唯一标识符，用户可通过该字段定位到一条唯一的消息。
     * @param msgId
     */
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * 获取消息类型
     * @param msgType
     */
    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * 消息的文本
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 发送方的客户id
     * @param fromUserName
     */
    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    /**
     * 给developer的id
     * @return
     */
    public String getToUserName() {
        return toUserName;
    }

    /**
     * 给developer的id
     * @param toUserName
     */
    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    /**
     * 发送方的昵称
     * @param fromUserNickName
     */
    public void setFromUserNickName(String fromUserNickName) {
        this.fromUserNickName = fromUserNickName;
    }

    /**
     * 发送方的头像地址
     * @param fromUserHeadImgUrl
     */
    public void setFromUserHeadImgUrl(String fromUserHeadImgUrl) {
        this.fromUserHeadImgUrl = fromUserHeadImgUrl;
    }

    /**
     * 多媒体信息的缩略图地址
     * @param mediaThumbUrl
     */
    public void setMediaThumbUrl(String mediaThumbUrl) {
        this.mediaThumbUrl = mediaThumbUrl;
    }

    /**
     * 多媒体信息的url地址
     * @param mediaUrl
     */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * 多媒体信息的本地path
     * @param mediaLocalPath
     */
    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    /**
     * 是否开始新会话 or 区分相同客户多不同会话
     * @param topic
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * 消息时间
     * @param createTime
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 是否已读
     * @param read
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * 是否已发送成功
     * @param sent
     */
    public void setSent(boolean sent) {
        this.sent = sent;
    }

    /**
     * 消息发送错误
     * @param exception
     */
    public void setException(boolean exception) {
        this.exception = exception;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CustMessageBean that = (CustMessageBean) o;
        // Equality looks only at msgId, so two copies of the same message compare equal even when
        // their flags differ, which matches hashCode below.
        return msgId.equals(that.msgId);
    }

    @Override
    public int hashCode() {
        return msgId.hashCode();
    }

	/**
	 * The receiver is not a parameter; it is always taken from CustService. mediaLocalPath and
	 * exception keep their defaults.
	 */
	public CustMessageBean(String msgId, String msgType, String content, String fromUserName, String
			fromUserNickName, String fromUserHeadImgUrl, String mediaThumbUrl, String mediaUrl, String topic, long
			createTime,
                           boolean sent, boolean read) {
        this.msgId = msgId;
        this.msgType = msgType;
        this.content = content;
        this.fromUserName = fromUserName;
        this.fromUserNickName = fromUserNickName;
        this.fromUserHeadImgUrl = fromUserHeadImgUrl;
		this.toUserName = CustService.getInstance(AndroidBaseLibrary.getContext()).getToUserName();
        this.mediaThumbUrl = mediaThumbUrl;
        this.mediaUrl = mediaUrl;
        this.topic = topic;
        this.createTime = createTime;
        this.sent = sent;
        this.read = read;
    }

    /**
     * Creates an outgoing text message with sent and read left false. The topic groups it into a
     * session, and the DAO queries filter on that topic.
     */
    public static CustMessageBean generatTextMessage(String text, String topic) {
        CustMessageBean data = new CustMessageBean();
        data.setMsgId("txt_" + UUID.randomUUID().toString());
        data.setMsgType("text");
		// The names are written to the fields directly. The sender is CustService's fromUserName,
		// which the DAO queries treat as the local user.
		data.fromUserName = CustService.getInstance(AndroidBaseLibrary.getContext()).getFromUserName();
		data.toUserName = CustService.getInstance(AndroidBaseLibrary.getContext()).getToUserName();
        data.setContent(text);
        data.setTopic(topic);
		data.setFromUserHeadImgUrl(CustService.getInstance(AndroidBaseLibrary.getContext()).fromUserHeadImgUrl);
        data.setCreateTime(System.currentTimeMillis());
        return data;
    }

    /**
     * Creates an outgoing image message whose content is the bitmap encoded as base64 by
     * Base64Utils, so the pixels are stored in the text column. The path is kept separately as a
     * file URI.
     */
    public static CustMessageBean generatImageMessage(String path, Bitmap bitmap, String topic) {
        CustMessageBean data = new CustMessageBean();
        data.setMsgId("img_" + UUID.randomUUID().toString());
        data.setMsgType("image");
		data.fromUserName = CustService.getInstance(AndroidBaseLibrary.getContext()).getFromUserName();
		data.toUserName = CustService.getInstance(AndroidBaseLibrary.getContext()).getToUserName();
        data.setContent(Base64Utils.bitmapToBase64(bitmap));
        data.setTopic(topic);
        data.setMediaLocalPath("file://" + path);
		data.setFromUserHeadImgUrl(CustService.getInstance(AndroidBaseLibrary.getContext()).fromUserHeadImgUrl);
        data.setCreateTime(System.currentTimeMillis());
        return data;
    }

    /**
     * Only the type "system" and the given time are set; msgId, the names and content stay null.
     */
    public static CustMessageBean generatTimeMessage(long time) {
        CustMessageBean data = new CustMessageBean();
        data.setMsgType("system");
        data.setCreateTime(time);
        return data;
    }

    /**
     * Leaves every field empty. The generators and CustMessageDao.setMessageData fill it through
     * setters, so toUserName is set only when they set it.
     */
    public CustMessageBean() {

    }

    /**
     * Lists most fields for logging; toUserName, mediaLocalPath and exception are not included.
     */
    @Override
    public String toString() {
        return "CustMessageBean{" +
                "msgId='" + msgId + '\'' +
                ", msgType='" + msgType + '\'' +
                ", content='" + content + '\'' +
                ", fromUserName='" + fromUserName + '\'' +
                ", fromUserNickName='" + fromUserNickName + '\'' +
                ", fromUserHeadImgUrl='" + fromUserHeadImgUrl + '\'' +
                ", mediaThumbUrl='" + mediaThumbUrl + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", topic='" + topic + '\'' +
                ", createTime=" + createTime +
                ", sent=" + sent +
                ", read=" + read +
                '}';
    }

	/**
	 * A message counts as from the other side when its sender equals CustService's receiver name.
	 * Anything else, including a null sender, is the local user's. For example, with receiver
	 * "dev1", a message from "dev1" gives OwnerTypeOther.
	 */
	public String getOwnerType() {
		if (fromUserName != null && fromUserName.equals(CustService.getInstance
				(AndroidBaseLibrary.getContext()).getToUserName())) {
			return "OwnerTypeOther";
		} else {
			return "OwnerTypeSelf";
		}
	}
}
