/*
 * Holds the settings of a reward-video placement (mute flag, reward name and amount, user id and
 * an extra media string) on top of the code id kept by AdConfiguration. The Builder creates one
 * instance up front and writes every setter straight into it. build returns that same object
 * without copying, so calling build twice gives one instance, and setters called after build still
 * change it.
 */
package com.taltetro.ad.sdk.config;

/**
 * The configuration a reward-video placement needs: the reward and the user it goes to. It is made
 * with its Builder, which also sets the code id like AdConfiguration.Builder.
 */
public class RewardVideoAdConfiguration extends AdConfiguration {

    /**
     * False unless setVideoMuted is called, and rewardAmount is 0 unless setRewardAmount is
     * called.
     */
    private boolean videoMuted;
    private String rewardName;
    private int rewardAmount;
    /**
     * Null until setUserID is called. AdClickHelper leaves "userId" out of a report only when the
     * whole configuration is null, not when this field is null.
     */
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

    public static class Builder extends AdConfiguration.Builder {
        /**
         * The same object that was handed to the base builder, so setCodeId there and the setters
         * here all fill one instance.
         */
        private final RewardVideoAdConfiguration configuration;

        public Builder() {
            this(new RewardVideoAdConfiguration());
        }

        /**
         * Taking the instance as a parameter lets the public constructor pass one new object to
         * both super and this field, which it could not do inside its own body before super runs.
         */
        private Builder(RewardVideoAdConfiguration configuration) {
            super(configuration);
            this.configuration = configuration;
        }

        /**
         * Narrows the return type so a chain that starts with setCodeId can go on to the reward
         * setters.
         */
        @Override
        public Builder setCodeId(String codeId) {
            super.setCodeId(codeId);
            return this;
        }

        public Builder setVideoMuted(boolean videoMuted) {
            configuration.videoMuted = videoMuted;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            configuration.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            configuration.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userID) {
            configuration.userID = userID;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            configuration.mediaExtra = mediaExtra;
            return this;
        }

        @Override
        public RewardVideoAdConfiguration build() {
            return configuration;
        }
    }
}
