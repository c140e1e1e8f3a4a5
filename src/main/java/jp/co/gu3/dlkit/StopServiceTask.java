/*
 * DLKit.setDstRootPath posts this to stop any running download service from the UI thread.
 */
package jp.co.gu3.dlkit;

final class StopServiceTask implements Runnable
{
    @Override
    public final void run()
    {
        DownloadService.stopService();
    }
}
