package jp.co.gu3.gamekit;

import android.app.Activity;

import com.google.android.gms.games.Games;

/**
 * Queued action that opens the screen of all leaderboards once the client is connected. The result
 * comes back to the activity under the same request code.
 */
final class LeaderboardsLauncher implements ActivityCallback {
    final Activity activity;

    LeaderboardsLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(GameKit.getManager().client), 92001);
    }

    @Override
    public final void fail() {
        activity.finish();
    }
}
