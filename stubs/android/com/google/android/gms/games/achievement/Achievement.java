// Stand-in for Play Games Services (not served here): the achievement getters and constants this app uses.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int TYPE_STANDARD = 0;
    int STATE_UNLOCKED = 0;

    String getAchievementId();

    int getType();

    int getState();

    int getCurrentSteps();

    int getTotalSteps();

    Achievement freeze();
}
