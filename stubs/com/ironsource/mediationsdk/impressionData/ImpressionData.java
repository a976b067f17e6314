// Stand-in for the ironSource mediation SDK's ImpressionData: the ad unit, instance, network and revenue
// (null when unknown) of one impression.
package com.ironsource.mediationsdk.impressionData;

public final class ImpressionData {
    private final String adUnit, instanceName, adNetwork;
    private final Double revenue;

    public ImpressionData(String adUnit, String instanceName, String adNetwork, Double revenue) {
        this.adUnit = adUnit;
        this.instanceName = instanceName;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
    }

    public String getAdUnit() { return adUnit; }

    public String getInstanceName() { return instanceName; }

    public String getAdNetwork() { return adNetwork; }

    public Double getRevenue() { return revenue; }
}
