/*
 * Downloads one file over HTTP GET on an AsyncTask worker thread, resuming into a temp file in
 * DownloadManager.cacheDir and renaming it under DownloadManager.dstRoot when it completes.
 * doInBackground runs download(). Bytes so far are posted with publishProgress and stored by
 * onProgressUpdate. onPostExecute hands the result and this task to
 * DownloadManager.onTaskFinished. Afterwards a caller can read the failed and writeFailed flags
 * and the ETag written into info.
 */
package jp.co.gu3.dlkit;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class DownloadTask extends AsyncTask<Void, Long, Boolean> {
    public DownloadInfo info;

    /**
     * Bytes of the whole file reached so far, resumed prefix included; set on the main thread by
     * onProgressUpdate.
     */
    public long progress = 0;
    /**
     * failed covers network, HTTP status and short-body errors, and writeFailed covers local write
     * or rename errors; a cancelled download returns false with both still unset.
     */
    public boolean failed = false;
    public boolean writeFailed = false;

    public DownloadTask(DownloadInfo info) {
        this.info = info;
    }

    private Boolean download() {
        File tempFile;
        HttpURLConnection connection = null;
        FileOutputStream out = null;
        InputStream in = null;
        byte[] buf = null;
        long shift = 0;
        try {
            tempFile = new File(DownloadManager.cacheDir, info.tempFileName);
            URL src = new URL(DownloadManager.srcUrl, info.filePath);
            connection = (HttpURLConnection) src.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            // The existing temp-file size is asked for as a byte range, and counts as already
            // downloaded only when the server answers 206.
            shift = tempFile.length();
            if (shift > 0) connection.setRequestProperty("Range", "bytes=" + shift + "-");
            connection.connect();
            int responseCode = connection.getResponseCode();
            // A 206 answer appends to the temp file. A 200 answer carries the full body, so the
            // file is truncated and the resume offset dropped. Any other status fails.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                out = new FileOutputStream(tempFile, true);
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                out = new FileOutputStream(tempFile, false);
                shift = 0;
            } else {
                failed = true;
                return false;
            }
            Map<String, List<String>> headers = connection.getHeaderFields();
            long total = 0;
            // Header names are matched case-insensitively, and the null key of the status line is
            // skipped. A Content-Length beyond int range makes parseInt throw, which the outer
            // catch records as failed.
            for (String key : headers.keySet()) {
                if (key != null && key.toUpperCase().equals("ETAG")) {
                    info.etag = headers.get(key).get(0);
                } else if (key != null && key.toUpperCase().equals("CONTENT-LENGTH")) {
                    total = Integer.parseInt(headers.get(key).get(0));
                }
            }
            in = connection.getInputStream();

            buf = BufferPool.acquire();

            long done = 0;
            int read = 0;
            while ((read = in.read(buf)) > 0) {
                if (writeChunk(out, buf, read)) {
                    done += read;
                } else {
                    return false;
                }
                // With 400 bytes already on disk and a 206 body of 600, the published values run
                // from 400 up to 1000.
                publishProgress(shift + done);
                if (isCancelled())
                    return false;
            }

            // total is the length of this response only, so after a 206 it is compared with the
            // bytes read here, not with the whole file; without Content-Length it stays 0 and the
            // check passes.
            if (done < total) {
                failed = true;
                return false;
            }
            try {
                File file = new File(DownloadManager.dstRoot, info.filePath);
                file.mkdirs();
                if (file.exists()) file.delete();
                if (!tempFile.renameTo(file)) {
                    writeFailed = true;
                    return false;
                }
            } catch (Exception e) {
                writeFailed = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            failed = true;
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            if (buf != null) {
                BufferPool.release(buf);
            }
        }
    }

    private boolean writeChunk(FileOutputStream stream, byte[] buf, int read) {
        try {
            stream.write(buf, 0, read);
            return true;
        } catch (Exception e) {
            writeFailed = true;
            return false;
        }
    }

    @Override
    protected final Boolean doInBackground(Void... unused) {
        return download();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        DownloadManager.onTaskFinished(result, this);
    }

    @Override
    protected final void onProgressUpdate(Long... progress) {
        this.progress = progress[0];
    }
}
