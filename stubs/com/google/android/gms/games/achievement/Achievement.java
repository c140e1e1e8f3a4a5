/*
 * Stand-in for Google Play Games' Achievement: one of the game's incremental achievements as the
 * service keeps it (see Games).
 */
package com.google.android.gms.games.achievement;

public final class Achievement {
    final String id;
    final int totalSteps;
    int currentSteps;

    public Achievement(String id, int totalSteps) {
        this.id = id;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
