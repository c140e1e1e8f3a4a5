/*
 * Stand-in for Google Play Games' CaptureState: whether the capture overlay is up and capturing.
 */
package com.google.android.gms.games.video;

public final class CaptureState {
    final boolean overlayVisible;
    final boolean capturing;

    CaptureState(boolean overlayVisible, boolean capturing) {
        this.overlayVisible = overlayVisible;
        this.capturing = capturing;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    public boolean isCapturing() {
        return capturing;
    }
}
