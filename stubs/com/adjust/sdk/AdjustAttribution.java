// Stand-in for the Adjust attribution SDK's AdjustAttribution: what the attribution server reports for an install.
package com.adjust.sdk;

public class AdjustAttribution {
    public String campaign;
    public String creative;
    public String adid;
}
