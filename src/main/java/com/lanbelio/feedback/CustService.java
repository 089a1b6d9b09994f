/*
 * Runs one customer-service chat session over a WebSocket, shared by the whole app through a
 * lazily created singleton. The constructor picks the recipient account, app title, bar colour and
 * flags from the host package name, and fills a topic-to-title map. The user identity comes from
 * start, refresh or the single setters. Each of these reconnects when a value changes:
 * connectServer puts that identity and device details into the socket URL and opens it with one
 * shared listener. Outgoing messages are stored locally and sent as JSON, or flagged as failed
 * when offline. The openFeedback calls launch the chat screen, directly or from a short link.
 */
package com.lanbelio.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.lanbelio.AndroidBaseLibrary;
import com.lanbelio.algorithm.urlencode.URLUtils;
import com.lanbelio.android.DeviceInfo;
import com.lanbelio.android.PackageUtils;
import com.lanbelio.trace.Track;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

public class  CustService{

    /**
     * openFeedbackShortLink matches by plain string prefix, so a URL such as SHORT_LINK +
     * "?topic=planner" is accepted.
     */
    public static String SHORT_LINK          = "wwk://customer_service";
    /**
     * Read by disconnectServer, connectServer, getHistoryMessages and sendMessage to decide
     * whether ws may be used; nothing in this class assigns it.
     */
    public static boolean connected          = false;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CustService instance      = null;

    /**
     * Set once by the constructor; it prefixes every fromUserName and is sent as the toUserName
     * query parameter.
     */
    private String toUserName;

    /**
     * Holds the prefixed form "<toUserName>_<raw id>", not the raw id passed in by callers.
     */
    private String fromUserName;
    private String nickName;
    private String mobile;

    public String fromUserHeadImgUrl   = null;
    public Drawable defaultAvatar      = null;
    public String navbarColor          = "#da5162";
    public Boolean isTimi              = false;
    public Boolean isGuihua            = false;
    public String appName              = "她理财";

    public Map<String, String> topicMap = new HashMap<>();

    /**
     * A value in the app.custservice.url system property overrides the default host; it is read
     * when the instance is built.
     */
    public String baseHost             = System.getProperty("app.custservice.url", "wss://custs.lanbelio.com");

    public CustServiceListener listener = null;

    /**
     * Any package name not matched by the branches below falls into the last else, so every
     * instance gets a toUserName.
     */
    private CustService(Context context){
        String packageName = context.getPackageName();
        if("com.aldator.talicaiclient".equals(packageName)){
            toUserName  = "ALDATOR";
            appName     = "她理财";
            navbarColor = "#de5881";
            isTimi      = false;
            isGuihua    = false;
        }else{
            if("com.aldator.timiclient".equals(packageName) || "com.aldator.timiclient1".equals(packageName)){
                navbarColor = "#FAFAFA";
                if("com.aldator.timiclient1".equals(packageName)){
                    toUserName = "TIMI1";
                    appName    = "Timi极速版本";
                }else{
                    toUserName = "TIMI";
                    appName    = "Timi记账";
                }
                isTimi      = true;
                isGuihua    = false;
            }else if("com.jijindou.android.fund".equals(packageName)){
                toUserName  = "JIJINDOU";
                navbarColor = "#da5162";
                appName   =  "基金豆";
                isTimi      = false;
                isGuihua    = false;
            }else{
                toUserName  = "GUIHUA";
                navbarColor = "#ffffff";
                appName     = "好规划理财";
                isTimi      = false;
                isGuihua    = true;
            }
        }
        // Replaces the map created by the field initializer, so each instance offers exactly these
        // three topics.
        topicMap = new HashMap<String, String>();
        topicMap.put("feedback",  "在线客服");
        topicMap.put("insurance", "保险小秘书");
        topicMap.put("planner",   "理财师");
    }

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static CustService getInstance(Context context){
        if(instance == null){
            instance = new CustService(context);
        }
        return instance;
    }


    //--------- Start 客服监听接口 ----------//
    public interface CustServiceListener{
        void onMessageReceived(CustMessageBean message);
        void onEventReceived(CustServiceEventBean event);
        boolean handleURL(String url);
    }

    public interface FeedbackMessageListener{
        String getTopic();
        void onMessageSent(CustMessageBean bean);
        void onMessageReceived(CustMessageBean bean);
        void onMessageSendError(CustMessageBean bean);
        void onHistoryMessageReceived();
    }

    /**
     * One listener object serves every socket that connectServer opens, so a registered
     * FeedbackMessageListener survives reconnects.
     */
    private CustWebSocketListener webSocketListener      = new CustWebSocketListener();

    /**
     * Only one listener is held at a time; registering a new one replaces the old one.
     */
    public void setMessageListener(FeedbackMessageListener feedbackMessageListener){
        this.webSocketListener.feedbackMessageListener = feedbackMessageListener;
    }

    // A screen that is destroyed after a newer one has registered leaves the newer listener alone.
    public void removeMessageListener(FeedbackMessageListener feedbackMessageListener){
        if(this.webSocketListener.feedbackMessageListener == feedbackMessageListener){
            this.webSocketListener.feedbackMessageListener = null;
        }
    }
    //--------- End 客服监听接口 ----------//

    public void setFromUserName(String fromUserName){
        // The stored name is prefixed, so the comparison is with the prefixed form; with
        // toUserName "TIMI" and id "42" it is "TIMI_42", and a repeat call with "42" does not
        // reconnect.
        String username = String.format("%s_%s", toUserName, fromUserName);
        if(!username.equals(this.fromUserName)){
            this.fromUserName = username;
            connectServer();
        }
    }

    public void setFromUserHeadUrl(String fromUserHeadImgUrl){
        this.fromUserHeadImgUrl = fromUserHeadImgUrl;
    }

    public void setNickName(String nickName){
        // The null check lets the first call store the value and connect; later calls reconnect
        // only when the value differs.
        if(this.nickName == null || !this.nickName.equals(nickName)){
            this.nickName = nickName;
            connectServer();
        }
    }

    public void setMobile(String mobile){
        if(this.mobile == null || !this.mobile.equals(mobile)){
            this.mobile = mobile;
            connectServer();
        }
    }

    public String getToUserName(){
        return this.toUserName;
    }

    public String getFromUserName(){
        return this.fromUserName;
    }

    public String getNickName(){
        return this.nickName;
    }

    public String getMobile(){
        return this.mobile;
    }

    /**
     * Sends a normal close (code 1000) only while connected; a socket still handshaking is left as
     * is.
     */
    public void disconnectServer(){
        if(connected){
            ws.close(1000, "切后台关闭");
        }
    }

    /**
     * Expects start to have run already, because fromUserName and nickName are compared through
     * their equals methods. Any change among name, mobile and nickname causes exactly one
     * reconnect. A null mobile keeps the stored one. The head image URL is always replaced but
     * never triggers a reconnect.
     */
    public void refresh(String fromUserName, String nickName, String mobile, String fromUserHeadImgUrl){
        Boolean reConnect = false;

        String userName = String.format("%s_%s", toUserName, fromUserName);
        if(!this.fromUserName.equals(userName)){
            this.fromUserName = userName;
            reConnect = true;
        }

        if(mobile != null && !mobile.equals(this.mobile)){
            this.mobile  = mobile;
            reConnect    = true;
        }

        if(!this.nickName.equals(nickName)){
            this.nickName = nickName;
            reConnect = true;
        }

        this.fromUserHeadImgUrl = fromUserHeadImgUrl;

        if(reConnect == true){
            connectServer();
        }
    }

    /**
     * Unlike refresh, this overwrites every field and always reconnects, even when nothing
     * changed.
     */
    public void start(String fromUserName, String nickName, String mobile, String fromUserHeadImgUrl) {
        this.fromUserName        = String.format("%s_%s", toUserName, fromUserName);
        this.fromUserHeadImgUrl  = fromUserHeadImgUrl;
        this.mobile              = mobile;
        this.nickName            = nickName;

        connectServer();
    }

    /**
     * Both are replaced on every connectServer call; older sockets remain reachable only through
     * callbacks to the shared listener.
     */
    private WebSocket ws           = null;
    private OkHttpClient client    = null;

    /**
     * A connected socket is closed gracefully; a socket that is still pending or not yet open is
     * cancelled before the new one is created.
     */
    public void connectServer(){
        if(connected){
            ws.close(1000, "re connect");
        }else if(ws != null){
            ws.cancel();
        }

        // Only the nickname, IP address and device model are URL-encoded; the user names, app
        // name, mobile number and the other values go into the query exactly as they are.
        StringBuilder builder = new StringBuilder(baseHost).append("/fxop/web/socket/custsrv/")
                .append(Track.getRefId())
                .append("?signInfo=0000")
        .append(String.format("&fromUserName=%s", fromUserName))
        .append(String.format("&fromUserNickName=%s", URLUtils.urlEncoded(nickName)))
        .append(String.format("&toUserName=%s",toUserName))
        .append(String.format("&appName=%s", appName))
        .append(String.format("&appVer=%s", PackageUtils.getVersionName()))
        .append(String.format("&osName=%s", "android"))
        .append(String.format("&osVer=%s", Build.VERSION.RELEASE))
        .append(String.format("&netType=%s", DeviceInfo.getNetworkTypeStr()))
        .append(String.format("&mobileNo=%s", mobile))
        .append(String.format("&resoRatio=%s", DeviceInfo.getScreenSize()))
        .append(String.format("&ipAddr=%s", URLUtils.urlEncoded(DeviceInfo.getIpAddress())))
        .append(String.format("&deviceName=%s", URLUtils.urlEncoded(Build.MODEL)));



        Request request = new Request.Builder()
                .url(builder.toString())
                .build();

        // A fresh client is built for each connection rather than reusing the previous one.
        client = new OkHttpClient();
        ws = client.newWebSocket(request, webSocketListener);

        // Shut down the client's executor service.
        client.dispatcher().executorService().shutdown();
    }

    /**
     * Does nothing unless a socket exists and connected is set, so calls made before the
     * connection opens are dropped. The request id looks like "his_feedback_<random UUID>" for the
     * topic "feedback".
     */
    public void getHistoryMessages(String topic, int start, int limit){
        if(ws != null && client != null && connected){
            Map<String, Object> bean = new HashMap<>();
            bean.put("msgId", "his_" + topic + "_" + UUID.randomUUID().toString());
            bean.put("msgType", "event_history");
            bean.put("topic", topic);
            bean.put("start", start);
            bean.put("limit", limit);
            ws.send(new Gson().toJson(bean));
        }
    }

    public void sendMessage(CustMessageBean bean){
        // Passes isHistory as false, so the message is always saved to the local store before
        // sending.
        CustService.this.sendMessage(bean, false);
    }

    /**
     * A null bean is ignored. When isHistory is true the local save is skipped and only the send
     * or failure path runs.
     */
    public void sendMessage(CustMessageBean bean, boolean isHistory){
        if(bean == null) return;

        if(!isHistory){
            CustMessageDao.getInstance().saveMessage(bean);
        }

        // Only these five fields go over the wire; any other state in the bean stays local.
        Map<String, Object> mapbean = new HashMap<>();
        mapbean.put("msgId",  bean.getMsgId());
        mapbean.put("msgType", bean.getMsgType());
        mapbean.put("topic", bean.getTopic());
        mapbean.put("content", bean.getContent());
        mapbean.put("fromUserHeadImgUrl", bean.getFromUserHeadImgUrl());

        // While offline, the stored copy is marked as an exception even when no screen listener is
        // registered. The bean's own flag and the error callback are set only when one is present.
        if(connected){
            ws.send(new Gson().toJson(mapbean));
        }else{
            CustMessageDao.getInstance().setMessageAsException(bean.getMsgId());
            if(webSocketListener.feedbackMessageListener != null){
                bean.setException(true);
                webSocketListener.feedbackMessageListener.onMessageSendError(bean);
            }
        }
    }

    public int getUnReadByTopic(String topic){
        return CustMessageDao.getInstance().queryUnReadCountByTopic(topic);
    }

    public int getUnRead(){
        // Uses the same per-topic query with a null topic.
        return CustMessageDao.getInstance().queryUnReadCountByTopic(null);
    }

    public void openFeedback(String topic){
        this.openFeedback(topic, null, null);
    }

    public void openFeedback(String topic, String preText, String imagePath){
        this.openFeedback(topic, preText, imagePath, null, null);
    }

    public void openFeedback(String topic, String preText, String imagePath, String callText, String callNumber){
        this.openFeedback(topic, preText, imagePath, callText, callNumber, null);
    }

    /**
     * Starts the screen from the library's context, so FLAG_ACTIVITY_NEW_TASK is needed. The other
     * extras are added even when null, but confirmText is added only when it is given.
     */
    public void openFeedback(String topic, String preText, String imagePath, String callText, String callNumber, String confirmText){
        Context context = AndroidBaseLibrary.getContext();
        Intent intent = new Intent(context, CustServiceActivity.class);
        intent.putExtra("topic",      topic);
        intent.putExtra("preText",    preText);
        intent.putExtra("preImagePath", imagePath);
        intent.putExtra("callText",   callText);
        intent.putExtra("callNumber", callNumber);
        if(confirmText != null){
            intent.putExtra("confirmText", confirmText);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true only for URLs starting with SHORT_LINK; anything else is left to the caller.
     * getQueryParameter already decodes each value once, so a value that still holds '%' goes
     * through URLUtils.urlDecoded a second time.
     */
    public boolean openFeedbackShortLink(String url){
        boolean ret = false;
        Uri shortUrl = Uri.parse(url);
        if(shortUrl != null){
            if(url.startsWith(SHORT_LINK)){
                String topic = shortUrl.getQueryParameter("topic");

                String preSendText = shortUrl.getQueryParameter("pre_send_text");
                if(preSendText != null && preSendText.contains("%")){
                    preSendText = URLUtils.urlDecoded(preSendText);
                }

                String preSendImage = shortUrl.getQueryParameter("pre_send_image");
                if(preSendImage != null && preSendImage.contains("%")){
                    preSendImage = URLUtils.urlDecoded(preSendImage);
                }

                String callText = shortUrl.getQueryParameter("call_text");
                if(callText != null && callText.contains("%")){
                    callText = URLUtils.urlDecoded(callText);
                }

                String callNumber = shortUrl.getQueryParameter("call_number");
                if(callNumber != null && callNumber.contains("%")){
                    callNumber = URLUtils.urlDecoded(callNumber);
                }


                String confirmText = shortUrl.getQueryParameter("confirm_text");
                if(confirmText != null && confirmText.contains("%")){
                    confirmText = URLUtils.urlDecoded(confirmText);
                }

                // A link with no topic parameter passes a null topic on to the screen.
                openFeedback(topic, preSendText, preSendImage, callText, callNumber, confirmText);
                ret = true;
            }
        }

        return ret;
    }
}
