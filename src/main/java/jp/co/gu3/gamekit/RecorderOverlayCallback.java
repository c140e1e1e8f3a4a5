/*
 * Queued action for a recording request. run asks the Games video API whether capture is
 * supported, then either ends the request as UNSUPPORTED or requests the capture state, which
 * CaptureStateCallback handles. fail ends the request as CANCELED.
 */
package jp.co.gu3.gamekit;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

final class RecorderOverlayCallback implements ActivityCallback {
    final Activity activity;

    RecorderOverlayCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        GoogleApiClient client = GameKit.getManager().client;
        if (!Games.Videos.isCaptureSupported(client)) {
            activity.finish();
            GKRecorder.finishRecording(RecordingResult.UNSUPPORTED);
        } else {
            Games.Videos.getCaptureState(client).setResultCallback(new CaptureStateCallback(this));
        }

    }

    @Override
    public final void fail() {
        GKRecorder.finishRecording(RecordingResult.CANCELED);
        activity.finish();
    }
}
