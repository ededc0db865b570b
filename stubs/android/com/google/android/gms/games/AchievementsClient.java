// Stand-in for Play Games Services (not served here): no achievements load, and unlocks fail as not signed in.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class AchievementsClient {
    AchievementsClient() {
    }

    /**
     * Always gives an empty buffer here, where Play Games Services loads the signed-in player's
     * achievements.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(Collections.<Achievement>emptyList())));
    }

    /**
     * Does nothing here, where Play Games Services sends the unlock without reporting a result.
     */
    public void unlock(String id) {
    }

    public Task<Void> unlockImmediate(String id) {
        return notSignedIn();
    }

    public Task<Void> setStepsImmediate(String id, int numSteps) {
        return notSignedIn();
    }

    private static Task<Void> notSignedIn() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }
}
