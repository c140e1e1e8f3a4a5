package jp.co.gu3.gamekit;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs on the UI thread for GKRecorder.startRecording. Opens GameKitActivity with the recorder's
 * request code and the event id as the "event" extra.
 */
final class RecordingStarter implements Runnable {
    final Activity activity;
    final long eventId;

    RecordingStarter(Activity activity, long eventId) {
        this.activity = activity;
        this.eventId = eventId;
    }

    @Override
    public final void run() {
        Intent intent = GameKitActivity.createIntent(activity, 97001);
        intent.putExtra("event", eventId);
        activity.startActivity(intent);
    }
}
