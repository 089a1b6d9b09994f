/*
 * Handles the customer-service WebSocket: it tracks connection state in CustService.connected and
 * sorts each text frame into an event, a send result, a history batch or a list of incoming
 * messages. A frame is first tried as an event and passed to CustService's listener unless its
 * msgId starts with "his", "img" or "txt". Otherwise it is parsed as a result: history batches are
 * marked read and sent and saved, send results mark the stored message sent or failed, and a frame
 * that is not a result object is read as a list of new messages. feedbackMessageListener is told
 * only about messages whose topic equals its getTopic().
 */
package com.lanbelio.feedback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lanbelio.AndroidBaseLibrary;

import java.util.List;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class CustWebSocketListener extends WebSocketListener {
    private static final int NORMAL_CLOSURE_STATUS = 1000;

    public static final String TAG = "WebSocketListener";
    /**
     * Screen-level callback set from outside; when null, results and messages are still written to
     * CustMessageDao but nobody is notified.
     */
    public CustService.FeedbackMessageListener feedbackMessageListener = null;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.i(TAG, "Websocket Opened : "+webSocket.request().url());
        // CustService.connected is a static flag shared by all listeners; it is set here and
        // cleared in onClosed and onFailure.
        CustService.connected = true;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.i(TAG, "Receiving : "+text);
        Gson gson = new Gson();
        try {
            CustServiceEventBean response = gson.fromJson(text, CustServiceEventBean.class);
            // The prefixes "his", "img" and "txt" mark replies to history and send requests, so
            // those frames fall through to the result parsing below instead of being sent as
            // events.
            if(response != null && !response.getMsgId().startsWith("his") && !response.getMsgId().startsWith("img") && !response.getMsgId().startsWith("txt") && CustService.getInstance(AndroidBaseLibrary.getContext()).listener != null) {
                CustService.getInstance(AndroidBaseLibrary.getContext()).listener.onEventReceived(response);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Gson from json error: "+e.getLocalizedMessage());
        }
        try {
            // A JsonParseException here, such as a top-level JSON array, sends the text to the
            // message-list branch; any other exception is only logged.
            CustServiceResultBean response = gson.fromJson(text, CustServiceResultBean.class);
            if(response != null) {
                if(response.getMsgId().startsWith("his")) {
                    if(response.getResult() != null) {
                        for(CustMessageBean CustMessageBean : response.getResult()) {
                            CustMessageBean.setRead(true);
                            CustMessageBean.setSent(true);
                        }
                        CustMessageDao.getInstance().saveMessageList(response.getResult());
                        if(feedbackMessageListener != null) {
                            // The topic is the second "_"-separated part of msgId: for "his_abc_9"
                            // it is "abc".
                            String topic = response.getMsgId().split("_")[1];
                            if(feedbackMessageListener.getTopic().equals(topic)) {
                                feedbackMessageListener.onHistoryMessageReceived();
                            }
                        }
                    }
                } else {
                    // A success reply with a createTime of zero or below changes nothing.
                    if("success".equals(response.getRetInfo()) && response.getCreateTime() > 0) {
                        CustMessageDao.getInstance().setMessageAsSent(response.getMsgId(), response.getCreateTime());
                        if(feedbackMessageListener != null) {
                            CustMessageBean CustMessageBean = CustMessageDao.getInstance().queryMessageByMsgId(response.getMsgId());
                            if(CustMessageBean.getTopic().equals(feedbackMessageListener.getTopic())) {
                                feedbackMessageListener.onMessageSent(CustMessageBean);
                            }
                        }
                    } else if(!"success".equals(response.getRetInfo())) {
                        // Any retInfo other than "success", null included, marks the message as
                        // failed, which is what shows the failure icon in the chat list.
                        CustMessageDao.getInstance().setMessageAsException(response.getMsgId());
                        if(feedbackMessageListener != null) {
                            CustMessageBean CustMessageBean = CustMessageDao.getInstance().queryMessageByMsgId(response.getMsgId());
                            if(CustMessageBean.getTopic().equals(feedbackMessageListener.getTopic())) {
                                feedbackMessageListener.onMessageSendError(CustMessageBean);
                            }
                        }
                    }
                }
            }
        } catch (JsonParseException e) {
            // Not a result object, so try a list of incoming messages
            try {
                List<CustMessageBean> response = gson.fromJson(text, new TypeToken<List<CustMessageBean>>(){}.getType());
                if(feedbackMessageListener != null) {
                    for(CustMessageBean fbMsg : response) {
                        // Messages are marked sent only inside this loop, so with no
                        // feedbackMessageListener the list is saved exactly as parsed.
                        fbMsg.setSent(true);
                        if(fbMsg.getTopic().equals(feedbackMessageListener.getTopic())) {
                            feedbackMessageListener.onMessageReceived(fbMsg);
                            if(CustService.getInstance(AndroidBaseLibrary.getContext()).listener != null) {
                                CustService.getInstance(AndroidBaseLibrary.getContext()).listener.onMessageReceived(fbMsg);
                            }
                        }
                    }
                }
                // All messages are saved, including those whose topic differs from the current
                // listener's.
                CustMessageDao.getInstance().saveMessageList(response);
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "Gson from json error: "+ex.getLocalizedMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Handling result error: "+e.getLocalizedMessage());
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.i(TAG, "Receiving bytes : " + bytes.hex());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Answers the server's close with the normal closure code 1000, which lets onClosed
        // follow.
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
        Log.i(TAG, "Closing : " + code + " / " + reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i(TAG, "Closed : " + code + " / " + reason);
        CustService.connected = false;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.i(TAG, "Error : " + t.getMessage());
        CustService.connected = false;
        // After a connection failure the DAO's setMessageAsExceptionStatus is called, with no
        // message id given.
        CustMessageDao.getInstance().setMessageAsExceptionStatus();
    }
}
