/*
 * Holds the activity that the other devicekit classes act on and posts work to that activity's UI
 * thread. runOnUiThread dereferences the stored activity, so setCurrentActivity must be called
 * first.
 */
package jp.co.gu3.devicekit;

import android.app.Activity;

import java.util.concurrent.Semaphore;

public class ActivityManager
{
    static Activity currentActivity;
    
    static void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }
    
    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }
    
    static void runOnUiThread(Runnable task)
    {
        currentActivity.runOnUiThread(task);
    }
    
    static void runOnUiThreadAndJoin(final Runnable task) throws InterruptedException
    {
        // The semaphore starts out taken. The second acquire blocks the caller until the posted
        // task has run and released it, and the final release leaves it free again.
        final Semaphore mutex = new Semaphore(1);
        mutex.acquire();
        runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                task.run();
                mutex.release();
            }
        });
        mutex.acquire();
        mutex.release();
    }
}
