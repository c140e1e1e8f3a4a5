/*
 * Passes a back-key press to native code and returns its answer; every other key returns false.
 */
package jp.co.gu3.devicekit;

import android.view.KeyEvent;

public class ActivityProxy
{
    public static boolean onKeyDown(int key, KeyEvent event)
    {
        if (key == KeyEvent.KEYCODE_BACK)
            return onBackKey();
        return false;
    }
    
    static native boolean onBackKey();
}
