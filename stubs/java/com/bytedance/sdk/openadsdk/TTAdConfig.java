/*
 * Stand-in for the Pangle (ByteDance) ad network SDK, which is not on any registry here.
 * com.bytedance.sdk.openadsdk.TTAdConfig: the SDK settings TTSdkInitializer builds (app id and
 * name, display and download choices, targeting data). Not kept: no ad server reads them.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private TTAdConfig() {
    }

    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            return this;
        }

        public Builder data(String data) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder paid(boolean paid) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
