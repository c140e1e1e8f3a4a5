/*
 * Reports runtime facts: a cached WebView user agent, the JVM proxy properties, a locale string,
 * and free storage and memory. getUserAgent is the only call here that uses the UI thread; on the
 * first call it blocks while a WebView is built there. The memory figures come from the platform
 * ActivityManager, not from the devicekit class of that name.
 */
package jp.co.gu3.devicekit;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.webkit.WebView;

import java.util.Locale;

import static jp.co.gu3.devicekit.ActivityManager.getCurrentActivity;
import static jp.co.gu3.devicekit.ActivityManager.runOnUiThreadAndJoin;

public class System
{
    /**
     * Caches the user agent. It is a one-element array so the Runnable can write to it, and it
     * stays null until the first lookup succeeds.
     */
    private static String[] userAgent = new String[] { null };
    
    public static String getUserAgent() throws InterruptedException
    {
        if(userAgent[0] == null)
        {
            final Activity activity = getCurrentActivity();
            runOnUiThreadAndJoin(new Runnable() {
                @Override
                public void run()
                {
                    // The WebView has to be created on the UI thread; it is built here only to
                    // read its default user agent string.
                    userAgent[0] = new WebView(activity).getSettings().getUserAgentString();
                }
            });
        }
        
        return userAgent[0];
    }
    
    public static String getSystemProxyURL()
    {
        // java.lang.System is written out in full because this class's own name hides it.
        String port = java.lang.System.getProperty("http.proxyPort");
        String host = java.lang.System.getProperty("http.proxyHost");
        // Both properties must be set. Example: host "proxy" and port "8080" give "proxy:8080"; if
        // either is missing the result is null.
        if(port != null && host != null)
            return host + ":" + port;
        else
            return null;
    }
    
    public static String getLanguageLocale()
    {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        // Example: language "ja" and country "JP" give "ja.ja_JP". An empty country gives
        // "ja.ja_".
        return language + "." + language + "_" + country;
    }
    
    public static long getAvailableStorageBytes()
    {
        // Measures the external storage volume, not internal storage.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        
        // The long-returning StatFs getters exist from API 18; earlier releases use the int
        // getters.
        if(Build.VERSION.SDK_INT < 18)
            return _17_or_earlier_getAvailableStorageSpace(stat);
        else
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }
    
    @SuppressWarnings("deprecation")
    static long _17_or_earlier_getAvailableStorageSpace(StatFs stat)
    {
        // The cast to long comes before the multiply. For example, 1,000,000 blocks of 4096 bytes
        // is about 4.1e9, which is beyond int range.
        return (long)stat.getAvailableBlocks() * stat.getBlockSize();
    }
    
    public static long getAvailableMemoryBytes()
    {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        
        android.app.ActivityManager mgr = (android.app.ActivityManager)getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
        mgr.getMemoryInfo(info);
        
        return info.availMem;
    }
    
    public static long getThresholdMemoryBytes()
    {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        
        android.app.ActivityManager mgr = (android.app.ActivityManager)getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
        mgr.getMemoryInfo(info);
        
        // This is the level of availMem at which the system treats memory as low.
        return info.threshold;
    }
}
