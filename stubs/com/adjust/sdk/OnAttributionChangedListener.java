// Stand-in for the Adjust attribution SDK's OnAttributionChangedListener: told when the server sends an attribution.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
