/*
 * Handles the result of the achievement load started by GameKit.reportAchievementProgress. It
 * scans the loaded achievements for the stored id and sets that achievement's steps from the
 * stored percentage. The client and percent are captured at construction because the callback runs
 * only after the load completes.
 */
package jp.co.gu3.gamekit;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

final class AchievementProgressCallback implements ResultCallback {
    final String achievementId;
    final GoogleApiClient client;
    final double percent;

    AchievementProgressCallback(String achievementId, GoogleApiClient client, double percent) {
        this.achievementId = achievementId;
        this.client = client;
        this.percent = percent;
    }

    @Override
    public final void onResult(Result o) {
        Achievements.LoadAchievementsResult r = (Achievements.LoadAchievementsResult) o;
        AchievementBuffer buffer = r.getAchievements();
        for (int i = 0; i < buffer.getCount(); i++) {
            Achievement achievement = buffer.get(i);
            if (achievement.getAchievementId().equals(achievementId)) {
                // The steps are percent * total steps / 100, and the cast truncates toward zero.
                // For example, percent 75.0 of 10 total steps gives 7.5, which is set as 7.
                Games.Achievements.setSteps(client, achievementId, (int) (percent * achievement.getTotalSteps() / 100));
                break;
            }
        }
        // The buffer and the result are released whether or not the id was found; when no
        // achievement matches, no steps are set.
        buffer.release();
        r.release();
    }
}
