/*
 * Resolves the app's storage folders from the current activity and creates each one on demand.
 * Each call returns the absolute path, or null when the folder neither exists nor can be made.
 * Data and cache use external app-specific storage when it is mounted and internal storage
 * otherwise. Documents always use internal storage.
 */
package jp.co.gu3.devicekit;

import android.os.Environment;

import java.io.File;

import static jp.co.gu3.devicekit.ActivityManager.getCurrentActivity;

public class Path
{
    private static String checkDirectory(String path)
    {
        return checkDirectory(new File(path));
    }
    
    private static String checkDirectory(File dir)
    {
        // mkdirs runs only when nothing exists at the path.
        if(dir.exists() || dir.mkdirs())
            return dir.getAbsolutePath();
        else
            return null;
    }
    
    public static String documentPath()
    {
        return checkDirectory(getCurrentActivity().getFilesDir().getAbsolutePath() + "/documents");
    }
    
    public static String applicationDataPath()
    {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return checkDirectory(getCurrentActivity().getExternalFilesDir("data"));
        else
            return checkDirectory(getCurrentActivity().getFilesDir().getAbsolutePath() + "/data");
    }
    
    public static String cachePath()
    {
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return checkDirectory(getCurrentActivity().getExternalCacheDir());
        else
            return checkDirectory(getCurrentActivity().getCacheDir());
    }
}
