/*
 * Bridges screen-recording requests between native code and GameKitActivity. A request stores the
 * event id from the intent and then queues a RecorderOverlayCallback. Whichever path ends the
 * request calls finishRecording, which reports to the native onStartRecording.
 */
package jp.co.gu3.gamekit;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class GKRecorder {
    static long eventId;

    /**
     * The id is zeroed after reporting, so later calls for the same request are ignored. A request
     * whose intent lacked the event extra has id 0 and reports nothing. The native side receives
     * the result minus one.
     */
    static void finishRecording(int result) {
        if (eventId != 0) {
            onStartRecording(eventId, result - 1);
            eventId = 0;
        }
    }

    static native void onStartRecording(long eventId, int result);

    public static void startRecording(Activity activity, long eventId) {
        activity.runOnUiThread(new RecordingStarter(activity, eventId));
    }

    /**
     * Answers true whenever the client is not connected.
     */
    public static boolean isCaptureSupported() {
        GoogleApiClient client = GameKit.getManager().client;
        if (client.isConnected()) {
            return Games.Videos.isCaptureSupported(client);
        }
        return true;
    }

    public static boolean handleRecordResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 97001) return false;

        Log.d("videos", "*** handleRecord(): resultCode: " + resultCode + ", data: " + data);
        // Other result codes report nothing here, which leaves the outcome to
        // OverlayStateListener.
        if (resultCode == Activity.RESULT_CANCELED) {
            finishRecording(RecordingResult.CANCELED);
        }
        return true;
    }

    public static boolean handleRecordRequest(Activity activity, int requestCode, Intent data) {
        if (requestCode != 97001) return false;

        eventId = data.getLongExtra("event", 0);
        GameKit.getManager().runOrQueue(new RecorderOverlayCallback(activity));

        return true;
    }
}
