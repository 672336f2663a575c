/*
 * Downloads one URL into fileName.tmp on whichever thread runs it, and does nothing when
 * fileName.apk already exists. A first GET reads Content-Length and Accept-Ranges. With a known
 * size and ranges allowed, the rest of the file is fetched by Range requests appended to the tmp
 * file; otherwise the body is streamed in one pass. Files over maxSize are refused before writing
 * and abandoned while streaming. The outcome is kept in finished, which getApkPath reads.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadThread implements Runnable {

    private static final String TAG = "DownFileThread";
    private Context context;
    private String tmpPath;
    private String apkPath;
    private Handler handler;
    private boolean finished;
    private String url;
    private String urlSuffix;
    private boolean retry;
    private int totalSize;
    private long lastRangeTime;
    private long lastProgressTime;
    /**
     * A cap of 200 MiB, or 209,715,200 bytes, checked against Content-Length and against the tmp
     * file while streaming.
     */
    private long maxSize = 200 * 1024 * 1024;

    /**
     * fileName gets .apk for the path checked and returned, and .tmp for the file written; suffix
     * only appears in the url of Handler messages.
     */
    public DownloadThread(Context context, Handler handler, String url,
                          boolean retry, String fileName, String suffix) {
        LogUtils.debug(TAG, url);
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.retry = retry;
        this.apkPath = fileName + ".apk";
        this.tmpPath = fileName + ".tmp";
        this.urlSuffix = suffix;
    }

    @Override
    public void run() {
        try {
            download();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }

    private void finish() {
    }

    private void sendMessage(int msg, String path) {
        handler.sendMessage(handler.obtainMessage(msg, buildBundle(path)));
    }

    /**
     * Sends at most one message per 5 seconds: the first call always sends, and a call less than
     * 5000 ms after the last sent one is dropped without moving the timestamp.
     */
    private void sendThrottled(int msg, String path) {
        long current = System.currentTimeMillis();
        if (lastRangeTime > 0) {
            if (current - lastRangeTime < 5000) {
                return;
            }
        }
        lastRangeTime = current;
        LogUtils.debug(TAG, "file req RANGE " + msg);
        handler.sendMessage(handler.obtainMessage(msg, buildBundle(path)));
    }

    private void reportProgress(long size) {
        long current = System.currentTimeMillis();
        if (lastProgressTime > 0) {
            if (current - lastProgressTime < 5000) {
                return;
            }
        }
    }

    /**
     * The url entry holds the encoded url plus urlSuffix, and s holds the given path.
     */
    private Bundle buildBundle(String path) {
        Bundle b = new Bundle();
        b.putString("url", UrlUtils.encodeUrl(url + urlSuffix));
        b.putString("s", path);
        return b;
    }

    /**
     * Returns null until finished is set, which happens when the apk already existed,
     * Content-Length was 0, or the body was fully written.
     */
    public String getApkPath() {
        if (finished) {
            return apkPath;
        }
        return null;
    }

    private void download() throws IOException {
        try {
            File apkFile = new File(this.apkPath);
            // An existing apk ends the run at once and counts as finished; an exception during
            // this check ends the run silently.
            if (apkFile.exists()) {
                LogUtils.debug(TAG, "file exists " + this.apkPath);
                finished = true;
                return;
            }
        } catch (Exception e) {
            return;
        }

        URL getUrl = null;
        try {
            getUrl = new URL(url);
        } catch (Exception e1) {
            return;
        }
        // -2 marks a non-200 reply and -1 a missing Content-Length; both take the negative branch
        // below, which truncates the tmp file and streams the body.
        int originalSize = -2;

        try {
            HttpURLConnection connection = (HttpURLConnection) getUrl
                    .openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.connect();
            String acceptRanges = connection.getHeaderField("Accept-Ranges");
            // A missing header is treated like an explicit none, so only a present value other
            // than none leads to range requests.
            if (acceptRanges == null) {
                acceptRanges = "none";
            }
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Map<String, List<String>> head = connection.getHeaderFields();
                Iterator<String> it = head.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = connection.getHeaderField(key);
                    LogUtils.debug(TAG, "head  " + key + " = " + value);
                }
                originalSize = connection.getHeaderFieldInt(
                        "Content-Length", -1);
            } else {
                LogUtils.debug(TAG, "getResponseCode "
                        + connection.getResponseCode());
            }
            RandomAccessFile raf = null;
            try {
                LogUtils.debug(TAG, "originalSize=" + originalSize);
                // An empty body counts as finished without opening the tmp file.
                if (originalSize == 0) {
                    finished = true;
                    return;
                }
                // Checked before the tmp file is opened, so an oversized file is refused without
                // writing anything.
                if (originalSize > maxSize) {
                    LogUtils.debug(TAG, "file too large " + originalSize);
                    return;
                }
                try {
                    // The rw mode keeps existing content, so bytes from an earlier run are reused
                    // by the range path.
                    raf = new RandomAccessFile(tmpPath, "rw");
                    LogUtils.debug(TAG, "tmp file init length " + raf.length());
                } catch (FileNotFoundException ex) {
                    LogUtils.debug(TAG, "RandomAccessFile FileNotFoundException");
                    return;
                } catch (java.io.IOException ex) {
                    LogUtils.debug(TAG, "RandomAccessFile IOException");
                    return;
                }
                totalSize = originalSize;
                if (originalSize < 0) {
                    raf.setLength(0);
                    readStream(connection.getInputStream(), raf);
                } else {
                    // Without range support, the stream is written from offset 0 of the tmp file.
                    if ("none".equals(acceptRanges)) {
                        readStream(connection.getInputStream(), raf);
                    } else {
                        // Resumes from the current tmp length. For example, with 300,000 bytes on
                        // disk and a 500,000-byte file, one more step requests bytes
                        // 300000-499999.
                        raf.seek(raf.length());
                        while (raf.length() < originalSize) {
                            downloadRange(getUrl, 200 * 1024, originalSize, raf);
                        }
                        raf.close();
                        finished = true;
                        return;
                    }
                }
            } catch (Exception e) {
                // a failed write ends the download without a report
            } finally {
                if (raf != null) {
                    raf.close();
                }
                connection.disconnect();
            }

        } catch (Exception e) {
            // Errors from connecting or from reading the first reply are logged and passed to
            // ErrorReporter; a failure of the reporting itself is ignored.
            try {
                LogUtils.debug(TAG, "getFileSize " + e.getMessage());
                ErrorReporter.report(context, e);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Appends the next step bytes at most; a reply that is not partial content throws, so the
     * caller's loop ends.
     */
    private void downloadRange(URL url, int step, int originalSize,
                               RandomAccessFile raf) throws IOException {
        long start = raf.length();
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The end offset is inclusive, hence the -1: start 0 with step 204800 and size 500000
        // requests bytes=0-204799.
        connection.setRequestProperty("Range", "bytes=" + start + "-" + (Math.min(start + step, originalSize) - 1));
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("range " + connection.getResponseCode());
            }
            InputStream stream = connection.getInputStream();
            byte[] buffer = new byte[100 * 1024];
            int count;
            raf.seek(start);
            while ((count = stream.read(buffer)) > 0) {
                raf.write(buffer, 0, count);
            }
            // A 206 reply with no body would leave the length unchanged, and the caller's loop
            // would ask for the same range forever; throwing ends it.
            if (raf.length() == start) {
                throw new IOException("empty range");
            }
        } finally {
            connection.disconnect();
        }
    }

    private void readStream(InputStream stream, RandomAccessFile raf) {
        try {
            byte[] buffer = new byte[100 * 1024];
            int count = 0;
            while ((count = stream.read(buffer)) > 0) {
                raf.write(buffer, 0, count);
                // This enforces maxSize when Content-Length was missing or lower than the real
                // size.
                if (raf.length() > maxSize) {
                    throw new Exception();
                }
                reportProgress(raf.length());
                // With retry false, losing connectivity aborts the download; with retry true, the
                // loop keeps reading.
                if (NetworkUtil.isConnected(context)) {

                } else {
                    if (!retry) {
                        throw new Exception();
                    }
                }
            }
            finished = true;
        } catch (Exception e) {
            // Any abort leaves finished false, so getApkPath returns null.
            finished = false;
        }
    }
}
