// Stand-in for the ironSource Ad Quality SDK's ISAdQualityInitError: why its init failed.
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityInitError { ILLEGAL_APP_KEY }
