// Stand-in for the ironSource adapter's SupersonicConfig: the shared config; the client-side callbacks flag is not kept.
package com.ironsource.adapters.supersonicads;

public final class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();

    private SupersonicConfig() {}

    public static SupersonicConfig getConfigObj() { return INSTANCE; }

    public void setClientSideCallbacks(boolean enabled) {}
}
