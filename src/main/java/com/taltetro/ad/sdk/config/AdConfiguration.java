package com.taltetro.ad.sdk.config;

/**
 * Settings of one ad placement, made with the Builder. The code id names the placement on the ad
 * server; the template size is the size of a template ad in pixels.
 */
public class AdConfiguration {

    private String codeId;
    private int adCount = 1;
    private int templateWidth;
    private int templateHeight;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private boolean useTextureView;
    private boolean paid;
    private String extraData;
    private String keywords;

    protected AdConfiguration() {
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public int getTemplateWidth() {
        return templateWidth;
    }

    public int getTemplateHeight() {
        return templateHeight;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    public boolean isUseTextureView() {
        return useTextureView;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getKeywords() {
        return keywords;
    }

    public static class Builder {
        private final AdConfiguration configuration;

        public Builder() {
            this(new AdConfiguration());
        }

        /**
         * For a subclass's builder, which hands in the configuration it fills.
         */
        protected Builder(AdConfiguration configuration) {
            this.configuration = configuration;
        }

        public Builder setCodeId(String codeId) {
            configuration.codeId = codeId;
            return this;
        }

        public Builder setTemplateSize(int width, int height) {
            configuration.templateWidth = width;
            configuration.templateHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            configuration.adCount = adCount;
            return this;
        }

        public AdConfiguration build() {
            return configuration;
        }
    }
}
