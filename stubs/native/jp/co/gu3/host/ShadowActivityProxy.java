package jp.co.gu3.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.gu3.devicekit.ActivityProxy;

/** Stand-in for the game's native onBackKey: counts the calls and gives back {@link #answer}. */
@Implements(ActivityProxy.class)
public class ShadowActivityProxy {
    public static int calls;
    public static boolean answer;

    @Implementation
    protected static boolean onBackKey() {
        calls++;
        return answer;
    }
}
