// Stand-in for com.google.android.gms.games.PlayGames (play-services-games-v2, not served): the
// entry point to the Play Games clients. Only the leaderboards client is used.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    private static final LeaderboardsClient leaderboards = new LeaderboardsClient();

    private PlayGames() {
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return leaderboards;
    }
}
