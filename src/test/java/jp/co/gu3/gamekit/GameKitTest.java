/*
 * Tests the game services kit with Robolectric. Calls on GameKit or GKRecorder start a
 * GameKitActivity from the game activity, and the helpers build that activity from the started
 * intent, answer its sign-in screen and idle the main looper so queued work runs. The tests drive
 * Games to fail a connect, define achievements or act on the capture overlay.
 * ShadowGKRecorder.calls collects each reported recording outcome as an id and code pair. setUp
 * clears the manager, the event id and these records so each test starts disconnected.
 */
package jp.co.gu3.gamekit;

import static com.google.android.gms.games.video.Videos.CaptureOverlayStateListener.STATE_CAPTURE_STARTED;
import static com.google.android.gms.games.video.Videos.CaptureOverlayStateListener.STATE_DISMISSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import jp.co.gu3.host.ShadowGKRecorder;

@RunWith(RobolectricTestRunner.class)
public class GameKitTest {
    Activity game;

    @Before
    public void setUp() {
        GameKit.manager = null;
        GKRecorder.eventId = 0;
        Games.reset();
        ShadowGKRecorder.calls.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GameKit.setCurrentActivity(game);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity the game last started, from the exact intent the kit sent.
     */
    GameKitActivity next() {
        return Robolectric.buildActivity(GameKitActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens a GameKitActivity directly with a request code, without going through GameKit.
     */
    GameKitActivity open(int rc) {
        return Robolectric.buildActivity(GameKitActivity.class, GameKitActivity.createIntent(game, rc)).setup().get();
    }

    /** The pending connect fails for sign-in; the sign-in screen answers resultCode. */
    GameKitActivity signIn(int resultCode) {
        idle();
        GameKitActivity a = next();
        // The helper started for the pending connect carries RC 90001, unlike the 91001 and 92001
        // screens opened by tests.
        assertEquals(90001, a.getIntent().getIntExtra("RC", 0));
        IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_SIGN_IN, screen.intent.getAction());
        shadowOf(a).receiveResult(screen.intent, resultCode, null);
        idle();
        return a;
    }

    /**
     * Starts a recording for eventId, builds the activity it launched, then idles so that
     * activity's connect runs.
     */
    GameKitActivity record(long eventId) {
        GKRecorder.startRecording(game, eventId);
        GameKitActivity r = next();
        idle();
        return r;
    }

    /**
     * Joins each recorded call as "[id, code]", e.g. "[5, 1][6, 1]".
     */
    static String calls() {
        StringBuilder s = new StringBuilder();
        for (long[] c : ShadowGKRecorder.calls) s.append(Arrays.toString(c));
        return s.toString();
    }

    @Test
    public void signInConnectsUntilSignOut() {
        GameKit.signIn();
        // A successful sign-in finishes the helper and leaves the kit connected.
        assertTrue(signIn(Activity.RESULT_OK).isFinishing());
        assertTrue(GameKit.isConnected());

        GameKit.disconnect();
        assertFalse(GameKit.isConnected());
        GameKit.connect();
        idle();
        assertTrue(GameKit.isConnected());

        GameKit.signOut();
        assertFalse(GameKit.isConnected());
        // After signOut, connect neither connects nor starts any activity, so no sign-in screen
        // appears.
        shadowOf(game).clearNextStartedActivities();
        GameKit.connect();
        idle();
        assertFalse(GameKit.isConnected());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void declinedSignInFailsEachQueuedAction() {
        // Two actions queue behind one sign-in; declining it reports recording 5 with code 1 and
        // finishes both helpers.
        GameKitActivity recorder = record(5);
        GameKitActivity achievements = open(91001);
        signIn(Activity.RESULT_CANCELED);
        assertEquals("[5, 1]", calls());
        assertTrue(recorder.isFinishing());
        assertTrue(achievements.isFinishing());
    }

    @Test
    public void failureWithoutResolutionShowsErrorAndFailsQueue() {
        // Connect fails with code 7 and no resolution, so a helper opens with RC 90002, shows an
        // error dialog and the queued screen is finished.
        Games.failNextConnect(7);
        GameKitActivity achievements = open(91001);
        idle();
        assertEquals(90002, next().getIntent().getIntExtra("RC", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(achievements.isFinishing());
        assertFalse(GameKit.isConnected());
    }

    @Test
    public void unsendableResolutionRetriesConnectAndKeepsQueue() {
        GameKitActivity achievements = open(91001);
        idle();
        Intent resolve = shadowOf(game).getNextStartedActivity();
        // A result with no resolution to send finishes that activity; connect is retried and the
        // achievements request stays queued until sign-in succeeds.
        resolve.putExtra("result", new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, false));
        assertTrue(Robolectric.buildActivity(GameKitActivity.class, resolve).setup().get().isFinishing());
        signIn(Activity.RESULT_OK);
        assertEquals(Games.ACTION_ACHIEVEMENTS, shadowOf(achievements).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * Signs in, then checks that the screen launches with the same request code and that the
     * helper stays open until that screen returns.
     */
    void showScreen(int rc, String action) {
        GameKitActivity a = open(rc);
        signIn(Activity.RESULT_OK);
        IntentForResult screen = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, screen.intent.getAction());
        assertEquals(rc, screen.requestCode);
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void showsAchievements() {
        showScreen(91001, Games.ACTION_ACHIEVEMENTS);
    }

    @Test
    public void showsLeaderboards() {
        showScreen(92001, Games.ACTION_LEADERBOARDS);
    }

    @Test
    public void reportsProgressWhileConnected() {
        Achievement other = Games.defineAchievement("other", 10);
        Achievement a = Games.defineAchievement("a", 30);
        GameKit.reportAchievementProgress("a", 25);
        idle();
        // Progress reported before connecting is dropped, so steps stay 0.
        assertEquals(0, a.getCurrentSteps());

        GameKit.signIn();
        signIn(Activity.RESULT_OK);
        GameKit.reportAchievementProgress("a", 25);
        idle();
        // 25 against a total of 30 gives 7, matching 25 × 30 / 100 = 7.5 rounded down; the other
        // achievement is untouched.
        assertEquals(7, a.getCurrentSteps());
        assertEquals(0, other.getCurrentSteps());
    }

    @Test
    public void recordingReportsOnceWhenCaptureStarts() {
        GameKitActivity r = record(5);
        assertEquals(5, r.getIntent().getLongExtra("event", 0));
        signIn(Activity.RESULT_OK);
        IntentForResult overlay = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(Games.ACTION_CAPTURE_OVERLAY, overlay.intent.getAction());
        assertEquals(97001, overlay.requestCode);

        // Capture start reports [5, 0] once; the later dismissal adds nothing.
        Games.actOnOverlay(STATE_CAPTURE_STARTED);
        Games.actOnOverlay(STATE_DISMISSED);
        assertEquals("[5, 0]", calls());
    }

    @Test
    public void recordingOutcomes() {
        GameKit.signIn();
        signIn(Activity.RESULT_OK);
        record(5);
        Games.actOnOverlay(STATE_DISMISSED);
        GameKitActivity r = record(6);
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(r.isFinishing());
        assertTrue(record(7).isFinishing());

        Games.captureUnsupported();
        assertFalse(GKRecorder.isCaptureSupported());
        assertTrue(record(8).isFinishing());
        // Expected codes in order: dismissed overlay 1, cancelled overlay 1, recording 7 gives 3,
        // and with capture unsupported recording 8 gives 2.
        assertEquals("[5, 1][6, 1][7, 3][8, 2]", calls());

        GameKit.disconnect();
        // After disconnect, capture reads as supported again.
        assertTrue(GKRecorder.isCaptureSupported());
    }
}
