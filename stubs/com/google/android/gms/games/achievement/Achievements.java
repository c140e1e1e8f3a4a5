/*
 * Stand-in for Google Play Games' achievements API: loads and sets the steps of the achievements
 * the service keeps (see Games), and gives the service's achievements screen.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.Games;

public final class Achievements {
    /** The stand-in keeps no cache, so every load reads the service's achievements. */
    public PendingResult load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult(new LoadAchievementsResult(new AchievementBuffer(Games.achievements)));
    }

    /** Sets the achievement's current steps, at most its total. An unknown id changes nothing. */
    public void setSteps(GoogleApiClient client, String id, int numSteps) {
        for (Achievement achievement : Games.achievements) {
            if (achievement.id.equals(id)) {
                achievement.currentSteps = Math.min(numSteps, achievement.totalSteps);
            }
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent(Games.ACTION_ACHIEVEMENTS);
    }

    public static final class LoadAchievementsResult implements Result {
        final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }

        public void release() {
            achievements.release();
        }
    }
}
