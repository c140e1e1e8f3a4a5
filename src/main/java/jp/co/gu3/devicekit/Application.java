/*
 * Reads facts about the app and device and performs simple actions, all through the activity
 * stored in ActivityManager. Identifiers come from system settings or the advertising ID client,
 * and links and mail are opened with implicit intents. Window flag changes are posted to the UI
 * thread without waiting. The clipboard calls block until the UI thread has finished, so they can
 * return a result. Below API 11 the clipboard calls take the older android.text.ClipboardManager
 * path.
 */
package jp.co.gu3.devicekit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import static jp.co.gu3.devicekit.ActivityManager.getCurrentActivity;
import static jp.co.gu3.devicekit.ActivityManager.runOnUiThread;
import static jp.co.gu3.devicekit.ActivityManager.runOnUiThreadAndJoin;

public class Application
{
    public static String[] userAgent = new String[]{ null };
    
    public static String getPackageName()
    {
        return getCurrentActivity().getPackageName();
    }
    
    public static PackageInfo getPackageInfo()
    {
        final Activity activity = getCurrentActivity();
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch(PackageManager.NameNotFoundException e) {
            // Reached when the package manager cannot find this app's own package name.
            return null;
        }
    }
    
    public static String getVersionName()
    {
        return getPackageInfo().versionName;
    }
    
    /**
     * Builds a name-based (version 3, MD5) UUID from package name, device model and the lowercased
     * ANDROID_ID. The same app on the same device always gets the same ID, and two apps on one
     * device get different IDs.
     */
    public static String getClientId()
    {
        final Activity activity = getCurrentActivity();
        
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Lowercasing first makes both the comparison below and the hash input case-insensitive.
        if(androidId != null) androidId = androidId.toLowerCase();
        // Returns null when the ID is missing, shorter than 15 characters, or equal to the one
        // fixed value rejected here.
        if(androidId == null || androidId.length() < 15 || androidId.equals("9774d56d682e549c")) return null;
        
        String name = getPackageName();
        name += Build.MODEL;
        name += androidId;
        
        // getBytes uses the platform default charset.
        return UUID.nameUUIDFromBytes(name.getBytes()).toString();
    }
    
    /**
     * Blocks while AdvertisingIdClient fetches the ID. A failure is logged under the tag "idfa"
     * and the same exception is rethrown to the caller.
     */
    public static String getIdfa() throws Exception
    {
        final Activity activity = getCurrentActivity();
        
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(activity);
            
            return info.getId();
        } catch(Exception e)
        {
            Log.e("idfa", e.toString() + ": " + e.getMessage());
            throw e;
        }
    }
    
    /**
     * true lets the screen sleep by clearing FLAG_KEEP_SCREEN_ON, and false keeps it on. The
     * change is posted to the UI thread and the call returns without waiting.
     */
    public static void setAutoSleep(final boolean flag)
    {
        final Activity activity = getCurrentActivity();
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (flag) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }
    
    /**
     * Starts the activity on the caller's thread. The result is false only when no app handles the
     * VIEW intent; any other exception from startActivity reaches the caller.
     */
    public static boolean openUrl(String url) throws InterruptedException
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            getCurrentActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
    
    public static boolean openMarket(String applicationId) throws InterruptedException
    {
        return openUrl("market://details?id="+applicationId);
    }
    
    /**
     * Returns true once startActivity returns. ActivityNotFoundException is not caught here and
     * reaches the caller.
     */
    public static boolean launchMailer(String emailAddress, String subject, String body) throws InterruptedException
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        getCurrentActivity().startActivity(intent);
        
        return true;
    }
    
    public static void setClipboard(final String text) throws InterruptedException
    {
        // ClipData and android.content.ClipboardManager exist from API 11 (Honeycomb); older
        // releases use the deprecated text clipboard.
        if(Build.VERSION.SDK_INT < 11)
        {
            _10_or_earlier_setClipboard(text);
        } else
        {
            final Activity activity = getCurrentActivity();
            // Blocks until the UI thread has set the clip.
            runOnUiThreadAndJoin(new Runnable() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void run()
                {
                    ClipboardManager cb = (ClipboardManager)(activity.getSystemService(Context.CLIPBOARD_SERVICE));
                    ClipData data = ClipData.newPlainText("text", text);
                    cb.setPrimaryClip(data);
                }
            });
        }
    }
    
    public static String getClipboard() throws InterruptedException
    {
        if(Build.VERSION.SDK_INT < 11) return _10_or_earlier_getClipboard();
        
        // The one-element array lets the Runnable hand the text back. It is read only after the
        // join returns, and it stays null when the clipboard is empty.
        final String[] text = new String[]{ null };
        final Activity activity = getCurrentActivity();
        
        runOnUiThreadAndJoin(new Runnable(){
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run()
            {
                ClipboardManager cb = (ClipboardManager)(activity.getSystemService(Context.CLIPBOARD_SERVICE));
                ClipData data = cb.getPrimaryClip();
                if(data != null)
                {
                    // Only the first item is read. An item that holds no text gives null and
                    // leaves the result null.
                    CharSequence t = data.getItemAt(0).getText();
                    if(t != null) text[0] = t.toString();
                }
            }
        });
        
        return text[0];
    }
    
    @SuppressWarnings("deprecation")
    static void _10_or_earlier_setClipboard(final String text) throws InterruptedException
    {
        final Activity activity = getCurrentActivity();
        runOnUiThreadAndJoin(new Runnable() {
            @Override
            public void run()
            {
                android.text.ClipboardManager cb = (android.text.ClipboardManager)(activity.getSystemService(Context.CLIPBOARD_SERVICE));
                cb.setText(text);
            }
        });
    }
    
    @SuppressWarnings("deprecation")
    static String _10_or_earlier_getClipboard() throws InterruptedException
    {
        final String[] text = new String[]{ null };
        final Activity activity = getCurrentActivity();
        
        // Same join pattern as getClipboard, through the deprecated text clipboard.
        runOnUiThreadAndJoin(new Runnable(){
            @Override
            public void run()
            {
                android.text.ClipboardManager cb = (android.text.ClipboardManager)(activity.getSystemService(Context.CLIPBOARD_SERVICE));
                CharSequence data = cb.getText();
                if(data != null)
                    text[0] = data.toString();
            }
        });
        
        return text[0];
    }
}
