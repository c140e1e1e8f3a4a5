/*
 * DLKit.start posts this to the UI thread. It reads DLKit's activity and destination root when it
 * runs, not when it is created.
 */
package jp.co.gu3.dlkit;

final class StartDownloadTask implements Runnable
{
    final String    srcRoot;
    final String[]  filenames;
    
    StartDownloadTask(String srcRoot, String[] filenames)
    {
        this.srcRoot = srcRoot;
        this.filenames = filenames;
    }
    
    @Override
    public final void run()
    {
        DownloadService.startDownload(
                DLKit.getCurrentActivity(),
                srcRoot, DLKit.dstRootPath, filenames
        );
    }
}
