package com.taltetro.ad.sdk.config;

/**
 * The configuration a reward-video placement needs: the reward and the user it goes to.
 */
public class RewardVideoAdConfiguration extends AdConfiguration {

    private boolean videoMuted;
    private String rewardName;
    private int rewardAmount;
    private String userID;
    private String mediaExtra;

    public boolean isVideoMuted() {
        return videoMuted;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getUserID() {
        return userID;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }
}
