// Stand-in for com.google.android.gms.games.LeaderboardsClient (play-services-games-v2, not served).
// Scores are kept in memory, the best per leaderboard; the leaderboards screen is an intent that
// carries them.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    private final Map<String, Long> bestScores = new HashMap<>();

    LeaderboardsClient() {
    }

    public synchronized void submitScore(String leaderboardId, long score) {
        bestScores.merge(leaderboardId, score, Math::max);
    }

    public synchronized Task<Intent> getAllLeaderboardsIntent() {
        Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
        for (Map.Entry<String, Long> entry : bestScores.entrySet())
            intent.putExtra(entry.getKey(), entry.getValue());
        return Tasks.forResult(intent);
    }
}
