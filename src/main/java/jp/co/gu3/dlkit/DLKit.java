/*
 * Public entry point for the downloader. It stores the activity and the destination root, and
 * starts or stops DownloadService by posting tasks to the activity's UI thread. The status queries
 * only read DownloadService and DownloadManager state. setCurrentActivity must come before
 * setDstRootPath or start, because both use the stored activity.
 */
package jp.co.gu3.dlkit;

import android.app.Activity;

public class DLKit
{
    static Activity currentActivity;
    static String   dstRootPath;
    
    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }
    
    public static long getReceivedBytes()
    {
        return DownloadService.getReceivedBytes();
    }
    
    public static boolean hasDiskIOError()
    {
        return DownloadService.hasDiskIOError();
    }
    
    public static boolean hasNetworkError()
    {
        return DownloadService.hasNetworkError();
    }
    
    public static boolean isRunning()
    {
        return DownloadService.isServiceActive();
    }
    
    public static void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }
    
    public static void setDstRootPath(String path)
    {
        // StartDownloadTask reads this root when it runs, so set it before calling start.
        dstRootPath = path;
        
        //既に起動しているダウンロードサービスを停止する
        currentActivity.runOnUiThread(new StopServiceTask());
    }
    
    public static void start(String url, String[] filelist)
    {
        //ダウンロードを開始する
        currentActivity.runOnUiThread(new StartDownloadTask(url, filelist));
    }
}
