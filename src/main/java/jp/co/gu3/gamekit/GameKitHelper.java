/*
 * Wraps a Google Play Games client connection so callers can run actions that need it: runOrQueue
 * runs an action at once when connected, otherwise queues it and starts a connection. onConnected
 * loads achievements and then drains the queue in order. onConnectionFailed either launches
 * GameKitActivity with the failed result or fails every queued action. The connecting flag keeps
 * overlapping connect calls from starting a second attempt, and autoResolve holds the value from
 * the most recent connect call.
 */
package jp.co.gu3.gamekit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.LinkedList;

final class GameKitHelper implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {
  GoogleApiClient client = null;
  /**
   * Set only by the constructor; while false, connect never starts the client.
   */
  boolean hasAppId = false;
  boolean connecting = false;
  boolean autoResolve = false;
  LinkedList<ActivityCallback> pendingActions = new LinkedList<ActivityCallback>();

  public GameKitHelper(final Activity activity) {
    client = new GoogleApiClient.Builder(activity.getApplicationContext())
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .addApi(Games.API)
      .addScope(Games.SCOPE_GAMES)
      .setViewForPopups(activity.getWindow().getDecorView().getRootView())
      .build();

    // app idがない場合は何をやっても駄目
    try {
      ApplicationInfo ai =
        activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
      String appId = ai.metaData.getString("com.google.android.gms.games.APP_ID");

      // Accepts the id only if it is present, non-empty and not the literal text APP_ID.
      if (appId != null && appId.length() > 0 && !appId.equals("APP_ID")) {
        hasAppId = true;
      }
      Log.d("GameKitHelper", "APP_ID: " + appId);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("GameKitHelper", e.getMessage());
    }
  }

  /**
   * Reads the ConnectionResult that onConnectionFailed stored under "result"; if Play services
   * gives no dialog for its error code, the activity is finished instead.
   */
  static void showErrorDialog(Activity activity, Intent intent) {
    ConnectionResult result = intent.getParcelableExtra("result");
    Dialog d = GoogleApiAvailability.getInstance().getErrorDialog(activity, result.getErrorCode(), 90002);

    if (d != null) {
      d.show();
    } else {
      activity.finish();
    }
  }

  final void runOrQueue(ActivityCallback action) {
    if (client.isConnected()) {
      action.run();
    } else {
      pendingActions.add(action);
      connect(true);
    }
  }

  public final void connect(boolean autoResolve) {
    // Stored even when an attempt is already running, so the latest caller's choice decides how
    // that attempt's failure is handled.
    this.autoResolve = autoResolve;

    if (connecting) {
      return;
    }

    if (hasAppId && !client.isConnected()) {
      connecting = true;
      client.connect();
    }
  }

  @Override
  public final void onConnected(Bundle bundle) {
    Log.d("GameKitHelper", "*** onConnected() ***");
    Games.Achievements.load(client, true).setResultCallback(new AchievementsLoadCallback(this));

    connecting = false;

    // 貯まっていたアクションを実行
    ActivityCallback action;
    while ((action = pendingActions.poll()) != null) {
      action.run();
    }
    pendingActions.clear();
  }

  @Override
  public final void onConnectionFailed(ConnectionResult result) {
    // With a resolution and autoResolve set, the method returns early, so pending actions stay
    // queued and connecting stays true; with a resolution but no autoResolve, nothing is launched
    // and the actions are failed.
    if (result.hasResolution()) {
      if (autoResolve) {
        Activity activity = GameKit.getCurrentActivity();
        Intent intent = GameKitActivity.createIntent(activity, 90001);
        intent.putExtra("result", result);
        activity.startActivity(intent);
        return;
      }
    } else {
      Activity activity = GameKit.getCurrentActivity();
      Intent intent = GameKitActivity.createIntent(activity, 90002);
      intent.putExtra("result", result);
      activity.startActivity(intent);
    }

    // 貯まっていたアクションをエラー通知して全削除
    ActivityCallback action;
    while ((action = pendingActions.poll()) != null) {
      action.fail();
    }

    connecting = false;
    pendingActions.clear();
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    Log.d("GameKitHelper", "onConnectionSuspended(): " + cause);
  }
}
