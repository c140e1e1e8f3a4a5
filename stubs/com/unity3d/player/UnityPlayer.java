/*
 * Stand-in for the Unity engine's UnityPlayer (a host, not rebuilt here): UnitySendMessage keeps
 * each message in order and logs it, so that the example and tests read what the game received.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as { object, method, argument }, oldest first. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String object, String method, String argument) {
        messages.add(new String[] { object, method, argument });
        Log.i("UnityPlayer", object + "." + method + "(" + argument + ")");
    }
}
