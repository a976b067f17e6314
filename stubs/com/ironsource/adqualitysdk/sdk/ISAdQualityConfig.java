// Stand-in for the ironSource Ad Quality SDK's ISAdQualityConfig: test mode and the init listener.
package com.ironsource.adqualitysdk.sdk;

public final class ISAdQualityConfig {
    private final boolean testMode;
    private final ISAdQualityInitListener initListener;

    private ISAdQualityConfig(boolean testMode, ISAdQualityInitListener initListener) {
        this.testMode = testMode;
        this.initListener = initListener;
    }

    ISAdQualityInitListener getAdQualityInitListener() { return initListener; }

    public static final class Builder {
        private boolean testMode;
        private ISAdQualityInitListener initListener;

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setAdQualityInitListener(ISAdQualityInitListener listener) {
            initListener = listener;
            return this;
        }

        public ISAdQualityConfig build() { return new ISAdQualityConfig(testMode, initListener); }
    }
}
