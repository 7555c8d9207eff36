// Stand-in for the MAX mediation SDK's reward. Callers read nothing from it; it only marks the
// reward handed to onUserRewarded.
package com.applovin.mediation;

public final class MaxReward {
}
