package com.lanbelio.feedback;

import java.util.List;

/**
 * The server's reply to a message or history request: {msgId, retInfo, createTime, result}.
 * retInfo is "success" when the message was taken; result holds the history messages.
 */
public class CustServiceResultBean {
    private String msgId;
    private String retInfo;
    private long createTime;
    private List<CustMessageBean> result;

    public String getMsgId() {
        return msgId;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<CustMessageBean> getResult() {
        return result;
    }
}
