// Stand-in for the ironSource adapter's SupersonicConfig: the shared config holding the client-side callbacks flag.
package com.ironsource.adapters.supersonicads;

public final class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();
    private boolean clientSideCallbacks;

    private SupersonicConfig() {}

    public static SupersonicConfig getConfigObj() { return INSTANCE; }

    public void setClientSideCallbacks(boolean enabled) { clientSideCallbacks = enabled; }
}
