/*
 * Stand-in for Google Play Games (a service, not served here): the entry points the kits call, and
 * the one place that keeps the service's state: the player's sign-in, the game's achievements and
 * the capture overlay. The service's screens are plain intents with the actions below. The methods
 * marked "test only" do what the game's console or the player would do; only tests and the
 * example call them.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.video.Videos;
import com.google.android.gms.games.video.Videos.CaptureOverlayStateListener;

import java.util.ArrayList;
import java.util.List;

public final class Games {
    /** The API and scope a client is built with. The stand-in serves Games alone. */
    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Videos Videos = new Videos();

    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.stand_in.SIGN_IN";
    public static final String ACTION_ERROR = "com.google.android.gms.games.stand_in.ERROR";
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.stand_in.ACHIEVEMENTS";
    public static final String ACTION_LEADERBOARDS = "com.google.android.gms.games.stand_in.LEADERBOARDS";
    public static final String ACTION_CAPTURE_OVERLAY = "com.google.android.gms.games.stand_in.CAPTURE_OVERLAY";

    // The service's state. The player starts signed out.
    public static boolean signedIn;
    /** The error the next connect fails with, without resolution; 0 for none. */
    public static int nextConnectError;
    public static final List<Achievement> achievements = new ArrayList<Achievement>();
    public static boolean captureSupported = true;
    public static boolean overlayVisible;
    public static boolean capturing;
    public static CaptureOverlayStateListener overlayListener;

    private Games() { }

    public static void signOut(GoogleApiClient client) {
        signedIn = false;
    }

    /** Test only: back to a signed-out player, no achievements, capture supported, no overlay. */
    public static void reset() {
        signedIn = false;
        nextConnectError = 0;
        achievements.clear();
        captureSupported = true;
        overlayVisible = false;
        capturing = false;
        overlayListener = null;
    }

    /** Test only: the game's console defines an achievement, with no steps yet. */
    public static Achievement defineAchievement(String id, int totalSteps) {
        Achievement achievement = new Achievement(id, totalSteps);
        achievements.add(achievement);
        return achievement;
    }

    /** Test only: the next connect fails with errorCode, and the failure has no resolution. */
    public static void failNextConnect(int errorCode) {
        nextConnectError = errorCode;
    }

    /** Test only: the device cannot capture video. */
    public static void captureUnsupported() {
        captureSupported = false;
    }

    /**
     * Test only: the player acts on the capture overlay (a CaptureOverlayStateListener state).
     * Starting capture keeps the overlay up; dismissing it ends both. The listener is told.
     */
    public static void actOnOverlay(int state) {
        overlayVisible = capturing = state == CaptureOverlayStateListener.STATE_CAPTURE_STARTED;
        if (overlayListener != null) {
            overlayListener.onCaptureOverlayStateChanged(state);
        }
    }
}
