package com.baidu.mgame.onesdk.crash;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The crash report that CrashHandler leaves in the app's cache, for the upload at the next init.
 */
public class FileStorage {
    private static FileStorage sInstance;
    private final File mUploadFile;

    private FileStorage(Context context) {
        // Uses the application context, so the singleton holds no activity. The system may clear
        // the cache and lose an unsent report.
        mUploadFile = new File(context.getApplicationContext().getCacheDir(), "onesdk_crash.log");
    }

    /**
     * The first caller's context fixes the file for the life of the process.
     */
    public static synchronized FileStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FileStorage(context);
        }
        return sInstance;
    }

    /** Keeps the last crash's report, replacing the one before. */
    public void saveCrash2Cache(String data) {
        // FileOutputStream truncates the file, so only the latest report is kept.
        try (FileOutputStream out = new FileOutputStream(mUploadFile)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public File getUploadLogFile() {
        return mUploadFile;
    }

    /** The file's text, or "" when it can't be read. */
    public String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
