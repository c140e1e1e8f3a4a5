/*
 * Stand-in for Google Play Games' leaderboards API: gives the service's screen of all leaderboards.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public final class Leaderboards {
    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent(Games.ACTION_LEADERBOARDS);
    }
}
