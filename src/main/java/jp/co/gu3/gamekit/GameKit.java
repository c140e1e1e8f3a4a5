/*
 * Static entry points for the Games services, sharing one lazily created GameKitHelper and the
 * current activity. setCurrentActivity must be called before the first call that reaches
 * getManager, because the helper is built from whatever activity is stored at that moment and is
 * then kept.
 */
package jp.co.gu3.gamekit;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GameKit {
    static Activity currentActivity;
    static GameKitHelper manager;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    static GameKitHelper getManager() {
        if (manager == null) {
            manager = new GameKitHelper(currentActivity);
        }
        return manager;
    }

    public static void connect() {
        getManager().connect(false);
    }

    public static void disconnect() {
        GameKitHelper manager = getManager();
        if (manager.client.isConnected()) {
            manager.client.disconnect();
        }
    }

    public static void signIn() {
        getManager().connect(true);
    }

    /**
     * signOut signs out before disconnecting, while disconnect only drops the connection; both do
     * nothing when the client is not connected.
     */
    public static void signOut() {
        GoogleApiClient client = getManager().client;
        if (client.isConnected()) {
            Games.signOut(client);
            client.disconnect();
        }
    }

    public static boolean isConnected() {
        return getManager().client.isConnected();
    }

    /**
     * Sets the achievement's steps to percent of its total steps. Does nothing while not connected.
     */
    public static void reportAchievementProgress(String achievementId, double percent) {
        GoogleApiClient client = getManager().client;
        if (client.isConnected()) {
            // The load runs asynchronously, and the steps are set later in
            // AchievementProgressCallback using the client captured here.
            Games.Achievements.load(client, false).setResultCallback(new AchievementProgressCallback(achievementId, client, percent));
        }
    }
}
