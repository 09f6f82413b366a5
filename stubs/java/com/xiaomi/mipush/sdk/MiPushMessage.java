// Stand-in for the push SDK's MiPushMessage: the fields the app reads.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String mContent;
    private int mMessageType;
    private int mNotifyId;

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public void setMessageType(int messageType) {
        mMessageType = messageType;
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    public void setNotifyId(int notifyId) {
        mNotifyId = notifyId;
    }
}
