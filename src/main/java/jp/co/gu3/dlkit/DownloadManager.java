/*
 * Runs file downloads as DownloadTask AsyncTasks from one shared pending queue, with at most five
 * running at once. enqueue adds work, and startTasks drains the queue whenever
 * DownloadService.canDownload allows. onTaskFinished retires each task, puts failures back at the
 * front, and asks the service to stop once nothing is running. Progress is the total from finished
 * tasks plus the bytes of active ones. Errors are reported through poll methods that report each
 * change once. All state is static and unsynchronized.
 */
package jp.co.gu3.dlkit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class DownloadManager
{
    static URL                  srcUrl;
    static File                 dstRoot;
    static File                 cacheDir;
    
    static ArrayList<DownloadTask>  activeTasks             = new ArrayList<DownloadTask>();
    /**
     * Holds the service start IDs still outstanding, in enqueue order. Its first entry decides
     * when stopSelf(id) may run.
     */
    static ArrayList<Integer>       queuedIds               = new ArrayList<Integer>();
    /**
     * Holds files not yet running. Failed and cancelled tasks go back to the front, so they run
     * before the rest.
     */
    static LinkedList<DownloadInfo> pendingQueue            = new LinkedList<DownloadInfo>();
    /**
     * Bytes from successfully finished tasks; getProgressBytes adds the progress of active tasks
     * on top.
     */
    static long                     receivedBytesBase       = 0;
    static boolean                  networkErrorFlag        = false;
    static boolean                  networkErrorChangedFlag = false;
    static boolean                  diskErrorFlag           = false;
    static boolean                  diskErrorChangedFlag    = false;
    
    /**
     * id is the service start ID. It orders queuedIds and is later passed to stopServiceById.
     */
    public static void enqueue(int id, String filename, String tempFileName)
    {
        DownloadInfo info = new DownloadInfo();
        info.id = id;
        info.filePath = filename;
        info.tempFileName = tempFileName;
        
        pendingQueue.addLast(info);
        queuedIds.add(id);
        
        startTasks();
    }
    
    private static void deleteRecursively(File file)
    {
        if (!file.exists())
        {
            return;
        }
        
        if (file.isFile())
        {
            file.delete();
        }
        else if (file.isDirectory())
        {
            File[] list = file.listFiles();
            for (int i = 0; i < list.length; i++)
            {
                deleteRecursively(list[i]);
            }
            file.delete();
        }
    }
    
    static void onTaskFinished(Boolean success, DownloadTask task)
    {
        // The task is removed first, so startTasks below sees the freed slot.
        activeTasks.remove(task);
        
        if (success)
        {
            // Moves the task's bytes into the base, so the total from getProgressBytes does not
            // drop when the task leaves activeTasks.
            receivedBytesBase += task.progress;
            
            // The cast selects remove(Object), so the ID value is removed rather than the element
            // at index id.
            queuedIds.remove((Object)task.info.id);
            // stopSelf(id) runs only when no earlier start ID is still queued. Example: with
            // [3,4,5] queued, task 4 finishing leaves [3,5] and 4 is not below 3, so nothing
            // stops. Task 3 finishing then leaves [5] and calls stopServiceById(3).
            if (queuedIds.size() == 0 || task.info.id < queuedIds.get(0))
            {
                DownloadService.stopServiceById(task.info.id);
            }
        }
        else
        {
            // Records which kind of failure happened and retries the file ahead of the other
            // queued files.
            setNetworkErrorFlag(task.failed);
            setDiskErrorFlag(task.writeFailed);
            pendingQueue.addFirst(task.info);
        }
        
        startTasks();
        
        // This also runs when canDownload stopped startTasks from refilling, even if files are
        // still pending.
        if (activeTasks.size() == 0)
        {
            BufferPool.clear();
            DownloadService.stopService();
        }
    }
    
    public static void setSrcRoot(String url)
    {
        try
        {
            // A malformed URL is ignored and leaves srcUrl unchanged.
            srcUrl = new URL(url);
        }
        catch (Exception e)
        {
        }
    }
    
    private static void setDiskErrorFlag(boolean flag)
    {
        diskErrorChangedFlag = true;
        diskErrorFlag = flag;
    }
    
    /**
     * Returns true once for each change that leaves the flag set. A change to false is never
     * reported.
     */
    public static boolean pollDiskErrorChanged()
    {
        if (diskErrorFlag && diskErrorChangedFlag)
        {
            diskErrorChangedFlag = false;
            return true;
        }
        return false;
    }
    
    public static void setDstRoot(String path)
    {
        dstRoot = new File(path);
        if (!dstRoot.exists())
        {
            dstRoot.mkdirs();
        }
        
        // The cache folder is resolved as soon as a destination root is known.
        ensureCacheDir();
    }
    
    private static void setNetworkErrorFlag(boolean flag)
    {
        networkErrorChangedFlag = true;
        networkErrorFlag = flag;
    }
    
    public static boolean pollNetworkErrorChanged()
    {
        if (networkErrorFlag && networkErrorChangedFlag)
        {
            networkErrorChangedFlag = false;
            return true;
        }
        return false;
    }
    
    public static void startTasks()
    {
        if (!DownloadService.canDownload())
        {
            return;
        }
        
        // At most five tasks run at once; the rest wait in pendingQueue.
        while (activeTasks.size() < 5)
        {
            DownloadInfo info = pendingQueue.poll();
            if (info == null)
            {
                break;
            }
            
            DownloadTask task = new DownloadTask(info);
            // THREAD_POOL_EXECUTOR runs the tasks in parallel instead of on AsyncTask's default
            // serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            activeTasks.add(task);
        }
    }
    
    /**
     * Clears progress, both error flags and all queued work, but leaves activeTasks alone. Through
     * the setters, both flags are also marked as changed.
     */
    public static void reset()
    {
        receivedBytesBase = 0;
        setDiskErrorFlag(false);
        setNetworkErrorFlag(false);
        pendingQueue.clear();
        queuedIds.clear();
    }
    
    public static long getProgressBytes()
    {
        // Example: a base of 1000 plus active tasks at 200 and 300 gives 1500.
        long result = receivedBytesBase;
        for (Iterator<DownloadTask> it = activeTasks.iterator(); it.hasNext();)
        {
            DownloadTask task = it.next();
            result += task.progress;
        }
        return result;
    }
    
    public static void cancelActiveTasks()
    {
        for (Iterator<DownloadTask> it = activeTasks.iterator(); it.hasNext();)
        {
            DownloadTask task = it.next();
            // cancel(false) does not interrupt the task's thread. Its file goes back to the front
            // of the queue, so a later startTasks runs it again.
            task.cancel(false);
            pendingQueue.addFirst(task.info);
        }
        activeTasks.clear();
    }
    
    /**
     * Unlike cancelActiveTasks, this also drops every queued file and start ID.
     */
    public static void cancelAll()
    {
        for (Iterator<DownloadTask> it = activeTasks.iterator(); it.hasNext();)
        {
            DownloadTask task = it.next();
            task.cancel(false);
        }
        activeTasks.clear();
        pendingQueue.clear();
        queuedIds.clear();
    }
    
    /**
     * Empties the cache folder by deleting it and creating it again.
     */
    public static void prepareCacheDir()
    {
        ensureCacheDir();
        deleteRecursively(cacheDir);
        cacheDir.mkdirs();
    }
    
    private static void ensureCacheDir()
    {
        // The folder is resolved once and reused for as long as the process lives.
        if (cacheDir != null)
        {
            return;
        }
        
        // A service recreated in a fresh process has no activity yet; the service gives the folder.
        Context context = DLKit.getCurrentActivity() != null ? DLKit.getCurrentActivity() : DownloadService.instance;
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            path = context.getExternalCacheDir().getAbsolutePath();
        }
        else
        {
            path = context.getCacheDir().getAbsolutePath();
        }
        
        // Downloads go to a dlkit subfolder of the chosen cache folder.
        cacheDir = new File(path + "/dlkit");
        if (!cacheDir.exists())
        {
            cacheDir.mkdirs();
        }
    }
}
