/*
 * Routes one request, chosen by the RC intent extra, to the matching Games action and finishes
 * itself when that action is done. createIntent builds the launch intent. onCreate dispatches on
 * RC to connection resolution, the error dialog, the achievement or leaderboard launchers, or a
 * recording request, and finishes at once when none of them matches. onActivityResult handles the
 * request codes those flows started and finishes in every case.
 */
package jp.co.gu3.gamekit;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GameKitActivity extends Activity {
    public static Intent createIntent(Activity activity, int rc) {
        Intent intent = new Intent(activity.getApplicationContext(), GameKitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
        intent.putExtra("RC", rc);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();

        // A missing RC extra gives 0, which matches no case and reaches
        // GKRecorder.handleRecordRequest; that call rejects it, so the activity finishes.
        int rc = i.getIntExtra("RC", 0);

        GameKitHelper manager = GameKit.getManager();

        boolean processed = false;
        switch (rc) {
            case 90001:
                // The connection result to resolve arrives as the result extra. If its resolution
                // cannot be started, the connecting flag is cleared before connect(true) is tried
                // again, and the activity closes.
                try {
                    ConnectionResult result = i.getParcelableExtra("result");
                    result.startResolutionForResult(this, 90001);
                    processed = true;
                } catch (IntentSender.SendIntentException e) {
                    manager.connecting = false;
                    manager.connect(true);
                    finish();
                    processed = true;
                }
                break;

            case 90002:
                GameKitHelper.showErrorDialog(this, i);
                processed = true;
                break;
        }

        // Launcher and recorder requests go through runOrQueue with this activity, and the
        // activity is not finished here.
        if (!processed) {
            if (rc == 91001) {
                manager.runOrQueue(new AchievementsLauncher(this));
                processed = true;
            }

            if (!processed) {
                if (rc == 92001) {
                    manager.runOrQueue(new LeaderboardsLauncher(this));
                    processed = true;
                }

                if (!processed) {
                    if (!GKRecorder.handleRecordRequest(this, rc, i)) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean processed = false;
        GameKitHelper manager = GameKit.getManager();
        switch (requestCode) {
            case 90001:
                processed = true;
                // connecting is cleared on both outcomes, and on RESULT_OK the connection is
                // attempted again with connect(false).
                manager.connecting = false;
                if (resultCode == Activity.RESULT_OK) {
                    manager.connect(false);
                } else {
                    // When sign-in is declined, queued actions are drained and each is told it
                    // failed. Recorder requests therefore report CANCELED.
                    for (ActivityCallback c; (c = manager.pendingActions.poll()) != null;) {
                        c.fail();
                    }
                    manager.pendingActions.clear();
                }
                break;
            case 90002:
                processed = true;
                break;
        }

        if (!processed) {
            if (requestCode == 91001) {
                processed = true;
                Log.d("GameKitHelper: handleShowAchievements", "resultCode: " + resultCode + ", data: " + data);
            }
            if (!processed) {
                if (requestCode == 92001) {
                    processed = true;
                    Log.d("GameKitHelper: handleShowLeaderboards", "resultCode: " + resultCode + ", data: " + data);
                }
                if (!processed) {
                    // Anything not claimed here or by GKRecorder goes to the base Activity
                    // handler, and the activity finishes afterwards either way.
                    if (!GKRecorder.handleRecordResult(requestCode, resultCode, data)) {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
        finish();
    }
}
