// Stand-in for the ironSource mediation SDK's Placement: the placement a rewarded video was shown in.
package com.ironsource.mediationsdk.model;

public final class Placement {
}
