/*
 * Handles the result of the achievements load made on connect. It casts the Result to
 * LoadAchievementsResult, logs the buffer's count under the GameKitHelper tag, and releases the
 * buffer before the result.
 */
package jp.co.gu3.gamekit;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

/**
 * Takes the achievements loaded on connect. Only their count is logged, then both are released.
 */
final class AchievementsLoadCallback implements ResultCallback {
    final GameKitHelper manager;

    AchievementsLoadCallback(GameKitHelper manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(Result o) {
        // The cast holds only when this callback is set on a load-achievements request; any other
        // Result throws ClassCastException here.
        Achievements.LoadAchievementsResult r = (Achievements.LoadAchievementsResult) o;
        AchievementBuffer buffer = r.getAchievements();
        Log.d("GameKitHelper", "achievements loaded: " + buffer.getCount());
        // The count is read before release, because a released buffer is no longer readable.
        buffer.release();
        r.release();
    }
}
