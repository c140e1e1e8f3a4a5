/*
 * Handles NetworkReceiver events. A connectivity change only tries to start queued tasks. Leaving
 * the foreground first cancels the running tasks and requeues them.
 */
package jp.co.gu3.dlkit;

final class ServiceCallback implements DownloadCallback
{
    final DownloadService   service;
    
    ServiceCallback(DownloadService service)
    {
        this.service = service;
    }
    
    @Override
    public final void onConnectivityChanged()
    {
        DownloadManager.startTasks();
    }
    
    @Override
    public final void onForegroundChanged()
    {
        if (!service.connectivityReceiver.activityResumed)
        {
            DownloadManager.cancelActiveTasks();
        }
        DownloadManager.startTasks();
    }
}
