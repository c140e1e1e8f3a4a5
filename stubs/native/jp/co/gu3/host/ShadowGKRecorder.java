/*
 * Replaces GKRecorder.onStartRecording under Robolectric; result widens to long.
 */
package jp.co.gu3.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import jp.co.gu3.gamekit.GKRecorder;

/** Stand-in for the game's native onStartRecording: keeps each (eventId, result). */
@Implements(GKRecorder.class)
public class ShadowGKRecorder {
    public static final List<long[]> calls = new ArrayList<>();

    @Implementation
    protected static void onStartRecording(long eventId, int result) {
        calls.add(new long[] { eventId, result });
    }
}
