/*
 * Stand-in for Google Play Games' video capture API: answers from the overlay state the service
 * keeps (see Games) and gives the overlay's screen. The overlay counts as up once its screen is
 * asked for; the player's acts on it come from Games.actOnOverlay.
 */
package com.google.android.gms.games.video;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

public final class Videos {
    public boolean isCaptureSupported(GoogleApiClient client) {
        return Games.captureSupported;
    }

    /** Answers status 0 with the overlay's state at the time of the call. */
    public PendingResult getCaptureState(GoogleApiClient client) {
        return new PendingResult(new CaptureStateResult(new Status(0), new CaptureState(Games.overlayVisible, Games.capturing)));
    }

    public Intent getCaptureOverlayIntent(GoogleApiClient client) {
        Games.overlayVisible = true;
        return new Intent(Games.ACTION_CAPTURE_OVERLAY);
    }

    /** Keeps one listener; a later one replaces it. */
    public void registerCaptureOverlayStateChangedListener(GoogleApiClient client, CaptureOverlayStateListener listener) {
        Games.overlayListener = listener;
    }

    public interface CaptureOverlayStateListener {
        int STATE_CAPTURE_STARTED = 1;
        int STATE_DISMISSED = 2;

        void onCaptureOverlayStateChanged(int overlayState);
    }

    public static final class CaptureStateResult implements Result {
        final Status status;
        final CaptureState captureState;

        CaptureStateResult(Status status, CaptureState captureState) {
            this.status = status;
            this.captureState = captureState;
        }

        public Status getStatus() {
            return status;
        }

        public CaptureState getCaptureState() {
            return captureState;
        }
    }
}
