/*
 * Turns the capture-state answer for a recording request into either the capture overlay or a
 * final recording result. When nothing is shown or capturing, it registers an OverlayStateListener
 * and opens the overlay for result under request code 97001, leaving the outcome to that listener
 * and to GKRecorder.handleRecordResult. Every other path reports through
 * GKRecorder.finishRecording and closes the recorder's activity.
 */
package jp.co.gu3.gamekit;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.games.video.Videos;

final class CaptureStateCallback implements ResultCallback {
    final RecorderOverlayCallback recorder;

    CaptureStateCallback(RecorderOverlayCallback recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onResult(Result result) {
        Videos.CaptureStateResult r = (Videos.CaptureStateResult) result;
        int stat = r.getStatus().getStatusCode();

        // Status 0 with the overlay already visible or a capture running reports ALREADY_ACTIVE.
        // Any status other than 0 and 9001 reports CANCELED.
        switch (stat) {
            case 9001: // video capture not supported
                stat = RecordingResult.UNSUPPORTED;
                break;
            case 0:
                CaptureState cs = r.getCaptureState();
                if (!cs.isOverlayVisible() && !cs.isCapturing()) {
                    GoogleApiClient client = GameKit.getManager().client;
                    Games.Videos.registerCaptureOverlayStateChangedListener(client, new OverlayStateListener(recorder));
                    Intent capture = Games.Videos.getCaptureOverlayIntent(client);
                    recorder.activity.startActivityForResult(capture, 97001);
                    return;
                }
                stat = RecordingResult.ALREADY_ACTIVE;
                break;
            default:
                stat = RecordingResult.CANCELED;
        }

        GKRecorder.finishRecording(stat);
        recorder.activity.finish();
    }
}
