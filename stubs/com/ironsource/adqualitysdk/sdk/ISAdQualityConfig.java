// Stand-in for the ironSource Ad Quality SDK's ISAdQualityConfig: the init listener.
package com.ironsource.adqualitysdk.sdk;

public final class ISAdQualityConfig {
    private final ISAdQualityInitListener initListener;

    private ISAdQualityConfig(ISAdQualityInitListener initListener) {
        this.initListener = initListener;
    }

    ISAdQualityInitListener getAdQualityInitListener() { return initListener; }

    public static final class Builder {
        private ISAdQualityInitListener initListener;

        /**
         * The test-mode flag is ignored here, unlike the real SDK, whose config keeps it.
         */
        public Builder setTestMode(boolean testMode) {
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            initListener = listener;
            return this;
        }

        public ISAdQualityConfig build() { return new ISAdQualityConfig(initListener); }
    }
}
