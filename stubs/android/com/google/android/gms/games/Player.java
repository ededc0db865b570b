// Stand-in for Play Games Services (not served here): the player getters this app calls.
package com.google.android.gms.games;

public interface Player {
    String getDisplayName();

    String getPlayerId();
}
