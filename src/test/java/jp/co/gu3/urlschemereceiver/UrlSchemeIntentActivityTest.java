/*
 * Checks the URL scheme entry activity. open() resolves a browsable VIEW intent for URL,
 * confirming the manifest routes it to UrlSchemeIntentActivity, then launches that activity. The
 * tests expect the link to go to the game as a UnityPlayer message, the game activity to come to
 * front, and GetUrlScheme to resend only the last link received.
 */
package jp.co.gu3.urlschemereceiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UrlSchemeIntentActivityTest {
	static final String URL = "noah://path?x=1";

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
	}

	Activity open() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving through the package manager checks the intent filter as well.
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name;
		assertEquals(UrlSchemeIntentActivity.class.getName(), name);
		return Robolectric.buildActivity(UrlSchemeIntentActivity.class, i).setup().get();
	}

	@Test
	public void linkGoesToGameThenLaunchActivity() {
		Activity a = open();
		assertArrayEquals(new String[] { "UrlSchemeReceiver", "OnOpenWithScheme", URL }, UnityPlayer.messages.get(0));
		// Advancing the looper 11 ms lets the delayed start of the game activity run.
		ShadowLooper.idleMainLooper(11, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next.getFlags());
		assertTrue(a.isFinishing());
	}

	@Test
	public void getUrlSchemeResendsLastLinkOnly() throws Exception {
		Field f = UrlSchemeIntentActivity.class.getDeclaredField("launchScheme");
		f.setAccessible(true);
		// launchScheme is a static field, so reflection clears it to start with no link.
		f.set(null, null);
		UrlSchemeIntentActivity.GetUrlScheme();
		assertTrue(UnityPlayer.messages.isEmpty());
		open();
		UrlSchemeIntentActivity.GetUrlScheme();
		// open sends one message and GetUrlScheme a second carrying the same URL.
		assertEquals(2, UnityPlayer.messages.size());
		assertEquals(URL, UnityPlayer.messages.get(1)[2]);
	}
}
