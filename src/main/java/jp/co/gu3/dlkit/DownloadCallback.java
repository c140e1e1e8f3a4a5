/*
 * Events that NetworkReceiver raises so the downloader can re-evaluate which tasks may run.
 */
package jp.co.gu3.dlkit;

public interface DownloadCallback
{
    public void onForegroundChanged();
    public void onConnectivityChanged();
}
