/*
 * Android service that runs one download session. startDownload stops any running instance and
 * clears the cache. It then sends one configure intent with the source and destination roots,
 * followed by one process intent per file. onStartCommand saves the roots in SharedPreferences and
 * hands each file to DownloadManager under its start ID. onCreate reloads the saved roots, so a
 * restarted service that receives redelivered intents resumes with the same settings. The static
 * instance is how the rest of dlkit reaches the live service and its NetworkReceiver.
 */
package jp.co.gu3.dlkit;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.UUID;

public class DownloadService extends Service
{
    /**
     * Set in onCreate and cleared in onDestroy. null means no service is running; canDownload,
     * isServiceActive and both stop helpers check it.
     */
    static DownloadService                  instance;
    SharedPreferences                       prefs = null;
    NetworkReceiver                         connectivityReceiver = null;
    DownloadCallback                        callback = new ServiceCallback(this);
    
    /**
     * Values of the "mode" extra. Any other value makes onStartCommand skip the intent.
     */
    static final int MODE_CONFIGURE         = 0;
    static final int MODE_PROCESS           = 1;
    
    public static void stopServiceById(int id)
    {
        if (instance != null)
        {
            instance.stopSelf(id);
        }
    }
    
    public static void startDownload(Activity activity, String srcroot, String dstroot, String[] filelist)
    {
        //一度停止する
        stopService();
        
        //キャッシュフォルダを消してから再生成する
        DownloadManager.prepareCacheDir();
        
        //ダウンロードパスを設定する
        Intent intent = new Intent(activity.getApplication(), DownloadService.class);
        intent.putExtra("mode", MODE_CONFIGURE);
        intent.putExtra("srcroot", srcroot);
        intent.putExtra("dstroot", dstroot);
        activity.startService(intent);
        
        //ダウンロードリクエストを登録する
        for (int i = 0; i < filelist.length; i++)
        {
            String it = filelist[i];
            intent = new Intent(activity.getApplication(), DownloadService.class);
            intent.putExtra("mode", MODE_PROCESS);
            intent.putExtra("filename", it);
            // A random UUID gives each file its own temporary name.
            intent.putExtra("tmpname", UUID.randomUUID().toString());
            activity.startService(intent);
        }
    }
    
    /**
     * Resets the queue, progress and error flags before applying the saved roots, so configuring
     * again discards files queued earlier. A missing key leaves that root unchanged.
     */
    private static void restoreSettings(SharedPreferences prefs)
    {
        DownloadManager.reset();
        
        String url = prefs.getString("srcroot", null);
        if (url != null)
        {
            DownloadManager.setSrcRoot(url);
        }
        
        String path = prefs.getString("dstroot", null);
        if (path != null)
        {
            DownloadManager.setDstRoot(path);
        }
    }
    
    /**
     * Needs a live service and a connection. While the tracked activity is resumed any network
     * type is allowed; otherwise only Wi-Fi is.
     */
    public static boolean canDownload()
    {
        if (instance == null)
        {
            return false;
        }
        
        if (!instance.connectivityReceiver.connected)
        {
            return false;
        }
        
        // Example: connected over mobile data with the activity paused gives false.
        return instance.connectivityReceiver.activityResumed ||
                instance.connectivityReceiver.connected &&
                instance.connectivityReceiver.networkType == NetworkReceiver.NETWORK_TYPE_WIFI;
    }
    
    public static boolean isServiceActive()
    {
        return instance != null;
    }
    
    public static long getReceivedBytes()
    {
        return DownloadManager.getProgressBytes();
    }
    
    /**
     * Reports a change once through the poll, not the current flag.
     */
    public static boolean hasNetworkError()
    {
        return DownloadManager.pollNetworkErrorChanged();
    }
    
    public static boolean hasDiskIOError()
    {
        return DownloadManager.pollDiskErrorChanged();
    }
    
    public static void stopService()
    {
        if (instance != null)
        {
            instance.stopSelf();
        }
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {
        instance = this;
        connectivityReceiver = NetworkReceiver.create(this, callback);
        
        prefs = getSharedPreferences("dlsrv", Context.MODE_PRIVATE);
        restoreSettings(prefs);
    }
    
    @Override
    public void onDestroy()
    {
        NetworkReceiver receiver = this.connectivityReceiver;
        // Undoes both registrations made in NetworkReceiver's constructor.
        receiver.context.unregisterReceiver(receiver);
        receiver.application.unregisterActivityLifecycleCallbacks(receiver);
        
        instance = null;
        // Once the service is gone, running tasks are cancelled and all queued work is dropped.
        DownloadManager.cancelAll();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        switch (intent.getIntExtra("mode", -1))
        {
        case MODE_CONFIGURE:    //ダウンロードパスを記憶する
            String srcRoot = intent.getStringExtra("srcroot");
            String dstRoot = intent.getStringExtra("dstroot");
            
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("srcroot", srcRoot);
            editor.putString("dstroot", dstRoot);
            // A failed commit stops the service. A successful one reloads the roots, which also
            // resets DownloadManager's queue.
            if (!editor.commit())
            {
                stopSelf();
            }
            else
            {
                restoreSettings(prefs);
            }
            break;
        case MODE_PROCESS:      //ダウンロードリクエストを登録する
            String filename = intent.getStringExtra("filename");
            String tmpname = intent.getStringExtra("tmpname");
            // startId doubles as the file's ID, so DownloadManager can stop the service once all
            // earlier files are done.
            DownloadManager.enqueue(startId, filename, tmpname);
            break;
        }
        
        // If the process is killed, the system restarts the service and redelivers each intent
        // whose start ID has not yet been stopped.
        return START_REDELIVER_INTENT;
    }
}
