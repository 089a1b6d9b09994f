/*
 * Stand-in for the GDT (Tencent) ad network SDK, which is not on any registry here.
 * com.qq.e.ads.cfg.VideoOption: how a video ad plays (auto-play policy, muted in the feed and on
 * the detail page). Built by GDTAdManager and GdtNativeAd; no video ad ever loads here.
 */
package com.qq.e.ads.cfg;

public class VideoOption {
    private VideoOption() {
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean detailPageMuted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption();
        }
    }
}
