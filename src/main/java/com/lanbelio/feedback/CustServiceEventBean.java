package com.lanbelio.feedback;

/**
 * An event pushed by the customer-service server (not a reply to one of our messages).
 */
public class CustServiceEventBean {
    private String msgId;
    private String msgType;
    private String content;

    public String getMsgId() {
        return msgId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }
}
