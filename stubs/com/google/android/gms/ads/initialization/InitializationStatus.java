// Stand-in for Google Mobile Ads' InitializationStatus: handed to the listener of MobileAds.initialize.
// The stand-in has no mediation adapters, so it carries nothing.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {}
