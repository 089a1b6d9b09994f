/*
 * Part of the stand-in for the app's own backend (see BackendServer): the customer-service websocket
 * that com/lanbelio/feedback/CustService opens at <app.custservice.url>/fxop/web/socket/custsrv/...
 * The real service can't be had here. Keeps every message a customer sends, per customer
 * (fromUserName of the connection) and topic, and answers in the protocol CustWebSocketListener
 * reads: {msgId, retInfo:"success", createTime} for a sent message, the same with result:[messages]
 * for an event_history request, and a message array for a message from the service side.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

import stubserver.Records.ChatMessage;

final class CustServiceChat {
    private final BackendServer server;
    private final List<ChatMessage> messages = new ArrayList<>();
    private final Map<String, List<WebSocket>> sockets = new HashMap<>();
    private final Map<String, String> serviceNames = new HashMap<>();

    CustServiceChat(BackendServer server) {
        this.server = server;
    }

    MockResponse upgrade(HttpUrl url) {
        String owner = BackendServer.needQ(url, "fromUserName");
        return new MockResponse().withWebSocketUpgrade(
                new Connection(owner, url.queryParameter("fromUserNickName"), url.queryParameter("toUserName")));
    }

    /** Messages kept for one customer and topic, oldest first. */
    List<ChatMessage> messagesOf(String owner, String topic) {
        List<ChatMessage> list = new ArrayList<>();
        for (ChatMessage m : messages) {
            if (m.owner.equals(owner) && m.topic.equals(topic)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Sends a message from the service side to the customer's open connections, and keeps it. */
    void replyFromService(String owner, String topic, String content) {
        ChatMessage m = new ChatMessage();
        m.msgId = "svc_" + UUID.randomUUID();
        m.msgType = "text";
        m.content = content;
        m.topic = topic;
        m.owner = owner;
        m.fromUserName = serviceNames.get(owner);
        m.toUserName = owner;
        m.createTime = System.currentTimeMillis();
        messages.add(m);
        String json = server.gson.toJson(Collections.singletonList(m));
        for (WebSocket ws : sockets.getOrDefault(owner, Collections.emptyList())) {
            ws.send(json);
        }
    }

    private String answer(Connection c, String text) {
        JsonObject in;
        try {
            in = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return result("", "消息格式错误", System.currentTimeMillis(), null);
        }
        long now = System.currentTimeMillis();
        String msgId = BackendServer.str(in, "msgId");
        String msgType = BackendServer.str(in, "msgType");
        String topic = BackendServer.str(in, "topic");
        if (msgId == null) {
            return result("", "缺少参数 msgId", now, null);
        }
        if (topic == null) {
            return result(msgId, "缺少参数 topic", now, null);
        }
        if ("event_history".equals(msgType)) {
            int start = in.has("start") ? in.get("start").getAsInt() : 0;
            int limit = in.has("limit") ? in.get("limit").getAsInt() : 20;
            // start counts back from the newest message (the client passes how many it holds)
            List<ChatMessage> all = messagesOf(c.owner, topic);
            int end = Math.max(0, all.size() - start);
            return result(msgId, "success", now, all.subList(Math.max(0, end - limit), end));
        }
        if (!"text".equals(msgType) && !"image".equals(msgType)) {
            return result(msgId, "不支持的消息类型 " + msgType, now, null);
        }
        String content = BackendServer.str(in, "content");
        if (content == null) {
            return result(msgId, "缺少参数 content", now, null);
        }
        for (ChatMessage kept : messages) {
            if (kept.owner.equals(c.owner) && kept.msgId.equals(msgId)) {
                return result(msgId, "success", kept.createTime, null);
            }
        }
        ChatMessage m = new ChatMessage();
        m.msgId = msgId;
        m.msgType = msgType;
        m.content = content;
        m.topic = topic;
        m.owner = c.owner;
        m.fromUserName = c.owner;
        m.fromUserNickName = c.nickName;
        m.fromUserHeadImgUrl = BackendServer.str(in, "fromUserHeadImgUrl");
        m.toUserName = c.serviceName;
        m.createTime = now;
        if ("image".equals(msgType)) {
            try {
                String data = content.startsWith("data:") ? content.substring(content.indexOf(',') + 1) : content;
                String key = "custsrv/" + msgId + ".jpg";
                server.putFile(key, Base64.getMimeDecoder().decode(data));
                m.mediaUrl = server.cdnUrl() + key;
                m.mediaThumbUrl = m.mediaUrl;
            } catch (IllegalArgumentException e) {
                return result(msgId, "图片内容无法读取", now, null);
            }
        }
        messages.add(m);
        server.log("[custservice] " + c.owner + " @" + topic + ": "
                + ("image".equals(msgType) ? "[image " + m.mediaUrl + "]" : content));
        return result(msgId, "success", now, null);
    }

    private String result(String msgId, String retInfo, long createTime, List<ChatMessage> result) {
        JsonObject o = new JsonObject();
        o.addProperty("msgId", msgId);
        o.addProperty("retInfo", retInfo);
        o.addProperty("createTime", createTime);
        if (result != null) {
            o.add("result", server.gson.toJsonTree(result));
        }
        return server.gson.toJson(o);
    }

    private final class Connection extends WebSocketListener {
        final String owner;
        final String nickName;
        final String serviceName;

        Connection(String owner, String nickName, String serviceName) {
            this.owner = owner;
            this.nickName = nickName;
            this.serviceName = serviceName;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (server) {
                sockets.computeIfAbsent(owner, k -> new ArrayList<>()).add(webSocket);
                serviceNames.put(owner, serviceName);
            }
            server.log("[custservice] " + owner + " connected");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            String reply;
            synchronized (server) {
                reply = answer(this, text);
            }
            webSocket.send(reply);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            forget(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            forget(webSocket);
        }

        private void forget(WebSocket webSocket) {
            synchronized (server) {
                List<WebSocket> list = sockets.get(owner);
                if (list != null) {
                    list.remove(webSocket);
                }
            }
        }
    }
}
