/*
 * Tracks whether the device is connected, over which network type, and whether DLKit's activity is
 * in the foreground. Each change is reported through DownloadCallback. The constructor reads the
 * current state, then registers for connectivity broadcasts and activity lifecycle events, and
 * DownloadService.onDestroy unregisters both. canDownload reads the three fields directly.
 */
package jp.co.gu3.dlkit;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

public final class NetworkReceiver extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks
{
    Context context;
    Application     application;
    DownloadCallback    callback;
    
    int     networkType;
    boolean connected;
    /**
     * Starts true when DLKit holds an activity at construction. After that, only the resume and
     * pause of an activity of the same class change it.
     */
    boolean activityResumed;
    
    public static NetworkReceiver create(Service service, DownloadCallback callback)
    {
        Context ctx = service.getApplicationContext();
        Application app = service.getApplication();
        return new NetworkReceiver(ctx, app, callback);
    }
    
    private NetworkReceiver(Context ctx, Application app, DownloadCallback c)
    {
        this.context = ctx;
        this.application = app;
        this.callback = c;
        
        // The state is read before registering, so canDownload has values before any broadcast
        // arrives.
        updateNetworkState(this.context);
        activityResumed = DLKit.getCurrentActivity() != null;
        
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        this.application.registerActivityLifecycleCallbacks(this);
    }
    
    private void onActivityVisibilityChanged(Activity a, boolean flag)
    {
        Activity ca = DLKit.getCurrentActivity();
        // Classes are compared rather than instances, so a recreated activity of the same class
        // still counts. Events from other activities are ignored, and so is every event while
        // DLKit has no activity.
        if (ca == null || !ca.getClass().equals(a.getClass()))
        {
            return;
        }
        
        activityResumed = flag;
        
        callback.onForegroundChanged();
    }
    
    private void updateNetworkState(final Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        
        // Starts from disconnected; an active network that is not connected counts as no network.
        connected = false;
        if (info != null && info.isConnected())
        {
            connected = true;
            networkType = info.getType();
        }
        else
        {
            // TYPE_DUMMY marks the no-network case, so it never equals NETWORK_TYPE_WIFI.
            networkType = ConnectivityManager.TYPE_DUMMY;
        }
    }
    
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }
    
    @Override
    public final void onActivityDestroyed(Activity activity)
    {
    }
    
    @Override
    public final void onActivityPaused(Activity activity)
    {
        // A pause already counts as leaving the foreground.
        onActivityVisibilityChanged(activity, false);
    }
    
    @Override
    public final void onActivityResumed(Activity activity)
    {
        onActivityVisibilityChanged(activity, true);
    }
    
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }
    
    @Override
    public final void onActivityStarted(Activity activity)
    {
    }
    
    @Override
    public final void onActivityStopped(Activity activity)
    {
    }
    
    @Override
    public final void onReceive(final Context ctx, Intent intent)
    {
        // The state is refreshed first, so the callback and canDownload see the new values.
        updateNetworkState(ctx);
        
        callback.onConnectivityChanged();
    }
    
    /**
     * canDownload compares networkType against this value.
     */
    final static int NETWORK_TYPE_WIFI = ConnectivityManager.TYPE_WIFI;
}
