package com.xiaomi.ad.ecom;

import com.xiaomi.ad.ecom.config.ServerConfig;

/**
 * Holds the media channel (cid / subcid) the shop was opened from.
 */
public class ChannelManager {

    private static ChannelManager sInstance = null;

    private String mMediaCid;
    private String mMediaSubCid;

    private ChannelManager() {
    }

    public static synchronized ChannelManager getInstance() {
        if (sInstance == null) {
            sInstance = new ChannelManager();
        }
        return sInstance;
    }

    public String getMediaCid() {
        return mMediaCid;
    }

    public void setMediaCid(String cid) {
        mMediaCid = cid;
    }

    public String getMediaSubCid() {
        return mMediaSubCid;
    }

    public void setMediaSubCid(String subcid) {
        mMediaSubCid = subcid;
    }

    /**
     * The taoke pid of the current channel, "mm_account_media_adzone", from the server config.
     */
    public String getAlimamaPid() {
        ServerConfig serverConfig = ServerConfig.getInstance();
        return "mm_" + serverConfig.getTaobaoAlimamaPidAccount()
                + "_" + serverConfig.getTaobaoAlimamaPidMedia(mMediaCid)
                + "_" + serverConfig.getTaobaoAlimamaPidAdzone(mMediaCid, mMediaSubCid);
    }
}
