/*
 * Told which policy type the user has accepted.
 */
package uk.co.peldevik.chopshop.protocols;

import uk.co.peldevik.chopshop.state.GameConfigurationState;

public interface PolicyReviewListener {

    void onPolicyAccepted(GameConfigurationState.PolicyType type);
}
