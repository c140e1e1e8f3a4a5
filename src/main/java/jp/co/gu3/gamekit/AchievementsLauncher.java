package jp.co.gu3.gamekit;

import android.app.Activity;

import com.google.android.gms.games.Games;

/**
 * Queued action that opens the achievements screen once the client is connected. The result comes
 * back to the activity under the same request code.
 */
final class AchievementsLauncher implements ActivityCallback {
    final Activity activity;

    AchievementsLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startActivityForResult(Games.Achievements.getAchievementsIntent(GameKit.getManager().client), 91001);
    }

    @Override
    public final void fail() {
        activity.finish();
    }
}
