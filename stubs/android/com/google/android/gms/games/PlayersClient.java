// Stand-in for Play Games Services (not served here): the player of the signed-in Google account it was made for (its
// id and name are the account's); without a signed-in account there is no player.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null || account.getId() == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        final String playerId = account.getId();
        final String displayName = account.getDisplayName();
        return Tasks.forResult(new Player() {
            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public String getPlayerId() {
                return playerId;
            }
        });
    }
}
