/*
 * Robolectric tests of DeviceKit's static Application, Path, System and ActivityProxy calls. Each
 * test runs against a UnityPlayerActivity made current before it. Each test sets shadow state
 * first: secure settings, storage state, StatFs, memory info, system properties or
 * ShadowActivityProxy fields. It then checks the value the static call returns.
 */
package jp.co.gu3.devicekit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import com.unity3d.player.UnityPlayerActivity;
import java.io.File;
import java.util.Locale;
import java.util.UUID;
import jp.co.gu3.host.ShadowActivityProxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceKitTest {
    Activity a;

    /**
     * Registers the activity with DeviceKit's own ActivityManager, the same-package class rather
     * than Android's, before each test.
     */
    @Before public void setUp() {
        a = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ActivityManager.setCurrentActivity(a);
    }

    @Test public void packageAndVersionComeFromManifest() {
        // Both values come from the manifest Robolectric loads for this project.
        assertEquals("jp.co.gu3.noah", Application.getPackageName());
        assertEquals("1.0.0", Application.getVersionName());
    }

    /**
     * Writes ANDROID_ID first, because getClientId reads it on each call.
     */
    String clientId(String id) {
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        return Application.getClientId();
    }

    @Test public void clientIdIsNameUuidOrNullForMissingShortOrFixedId() {
        // No ANDROID_ID set gives null; so do the 14-character id and the fixed id below.
        assertNull(Application.getClientId());
        assertNull(clientId("0123456789abcd"));
        assertNull(clientId("9774D56D682E549C"));
        // The UUID name is package, model and the lowercased id, so "0123456789ABCDE" is hashed as
        // "0123456789abcde"; 15 characters is long enough.
        String name = "jp.co.gu3.noah" + Build.MODEL + "0123456789abcde";
        assertEquals(UUID.nameUUIDFromBytes(name.getBytes()).toString(), clientId("0123456789ABCDE"));
    }

    @Test public void idfaIsKeptAcrossCalls() throws Exception {
        String id = Application.getIdfa();
        assertNotNull(id);
        // A second call returns the same id, not a new one.
        assertEquals(id, Application.getIdfa());
    }

    @Test public void autoSleepTogglesKeepScreenOn() {
        int on = 128; // FLAG_KEEP_SCREEN_ON
        // false sets FLAG_KEEP_SCREEN_ON and true clears it, checked by masking the window flags.
        Application.setAutoSleep(false);
        assertEquals(on, a.getWindow().getAttributes().flags & on);
        Application.setAutoSleep(true);
        assertEquals(0, a.getWindow().getAttributes().flags & on);
    }

    @Test public void openUrlStartsViewOrFailsWithoutHandler() throws Exception {
        assertTrue(Application.openUrl("https://example.com/a"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.com/a", i.getDataString());
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which is how openMarket ends up returning false.
        shadowOf(a.getApplication()).checkActivities(true);
        assertFalse(Application.openMarket("x.y"));
    }

    @Test public void launchMailerStartsSendTo() throws Exception {
        assertTrue(Application.launchMailer("a@b.jp", "S", "B"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto:a@b.jp", i.getDataString());
        assertEquals("S", i.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void clipboardRoundTrip() throws Exception {
        assertNull(Application.getClipboard());
        Application.setClipboard("hi");
        assertEquals("hi", Application.getClipboard());
    }

    @Test public void pathsAreFoldersInternalOrExternal() {
        // The documents folder is always internal; the data and cache folders follow the external
        // storage state set just before each check.
        assertEquals(new File(a.getFilesDir(), "documents").getPath(), Path.documentPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(new File(a.getFilesDir(), "data").getPath(), Path.applicationDataPath());
        assertEquals(a.getCacheDir().getPath(), Path.cachePath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(a.getExternalFilesDir("data").getPath(), Path.applicationDataPath());
        assertEquals(a.getExternalCacheDir().getPath(), Path.cachePath());
        // Each folder exists as a directory after being asked for.
        for (String p : new String[] { Path.documentPath(), Path.applicationDataPath(), Path.cachePath() })
            assertTrue(new File(p).isDirectory());
    }

    @Test public void systemFigures() throws Exception {
        String ua = System.getUserAgent();
        assertNotNull(ua);
        // assertSame shows that the same String object comes back, not an equal new one.
        assertSame(ua, System.getUserAgent());
        Locale.setDefault(Locale.JAPAN);
        // The format is language, a dot, then the locale's toString: "ja" + "." + "ja_JP".
        assertEquals("ja.ja_JP", System.getLanguageLocale());
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
        // 1000000 available blocks times Robolectric's 4096-byte block size gives 4096000000.
        assertEquals(4096000000L, System.getAvailableStorageBytes());
        android.app.ActivityManager.MemoryInfo m = new android.app.ActivityManager.MemoryInfo();
        // 5 GiB available memory and a 256 MiB threshold, read back unchanged.
        m.availMem = 5L << 30;
        m.threshold = 1L << 28;
        shadowOf((android.app.ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(m);
        assertEquals(5L << 30, System.getAvailableMemoryBytes());
        assertEquals(1L << 28, System.getThresholdMemoryBytes());
    }

    @Test public void proxyNeedsHostAndPort() {
        java.lang.System.setProperty("http.proxyHost", "10.0.0.1");
        try {
            // A host without a port gives null; with both set, the result is "host:port".
            assertNull(System.getSystemProxyURL());
            java.lang.System.setProperty("http.proxyPort", "8080");
            assertEquals("10.0.0.1:8080", System.getSystemProxyURL());
        } finally {
            // Cleared in finally so other tests never see a proxy.
            java.lang.System.clearProperty("http.proxyHost");
            java.lang.System.clearProperty("http.proxyPort");
        }
    }

    @Test public void onlyBackKeyReachesNative() {
        // The counter is static and shared across tests, so it is reset first.
        ShadowActivityProxy.calls = 0;
        ShadowActivityProxy.answer = true;
        assertTrue(ActivityProxy.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        ShadowActivityProxy.answer = false;
        assertFalse(ActivityProxy.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        ShadowActivityProxy.answer = true;
        assertFalse(ActivityProxy.onKeyDown(KeyEvent.KEYCODE_MENU, null));
        // The menu key returned false without calling native code, so only the two back-key calls
        // count.
        assertEquals(2, ShadowActivityProxy.calls);
    }
}
