/*
 * Stand-in for the Unity engine's UnityPlayerActivity, the game's MAIN/LAUNCHER activity (a host,
 * not rebuilt here): a plain activity that the kits are handed as the current activity.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
