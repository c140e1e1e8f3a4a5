/*
 * Plain holder for one download's id, file names and server ETag.
 */
package jp.co.gu3.dlkit;

public final class DownloadInfo {
    public int id;
    public String tempFileName;
    public String filePath;
    public String etag = null;
}
