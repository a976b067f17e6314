// Stand-in for the Adjust attribution SDK's AdjustEvent: an event token (its revenue is not kept).
package com.adjust.sdk;

public class AdjustEvent {
    final String token;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {}
}
