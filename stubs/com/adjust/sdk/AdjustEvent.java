// Stand-in for the Adjust attribution SDK's AdjustEvent: an event token with optional revenue.
package com.adjust.sdk;

public class AdjustEvent {
    final String token;
    Double revenue;
    String currency;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return token + (revenue == null ? "" : " revenue=" + revenue + " " + currency);
    }
}
