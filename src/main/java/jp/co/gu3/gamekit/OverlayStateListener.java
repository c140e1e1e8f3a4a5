/*
 * Receives capture-overlay state changes for a recording request and ends that request. A
 * dismissed overlay reports CANCELED, a started capture reports STARTED, and other states are only
 * logged.
 */
package jp.co.gu3.gamekit;

import android.util.Log;

import com.google.android.gms.games.video.Videos;

final class OverlayStateListener implements Videos.CaptureOverlayStateListener {
    final RecorderOverlayCallback recorder;

    OverlayStateListener(RecorderOverlayCallback recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void onCaptureOverlayStateChanged(int overlayState) {
        Log.d("videos", "overlayState: " + overlayState);
        switch (overlayState) {
            case Videos.CaptureOverlayStateListener.STATE_DISMISSED:
                // Because finishRecording clears the event id, only the first of these to arrive
                // is reported.
                GKRecorder.finishRecording(RecordingResult.CANCELED);
                break;

            case Videos.CaptureOverlayStateListener.STATE_CAPTURE_STARTED:
                GKRecorder.finishRecording(RecordingResult.STARTED);
                break;

            default:
                break;
        }
    }
}
