package jp.co.gu3.gamekit;

/**
 * Recording outcomes, numbered from 1. GKRecorder hands result - 1 to native code.
 */
final class RecordingResult {
    static final int STARTED = 1;
    static final int CANCELED = 2;
    static final int UNSUPPORTED = 3;
    static final int ALREADY_ACTIVE = 4;

    private RecordingResult() { }
}
