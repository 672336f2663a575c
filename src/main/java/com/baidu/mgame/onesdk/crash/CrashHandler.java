/*
 * Installs itself as the process-wide uncaught exception handler. On a crash it writes the stack
 * trace chain to a timestamped file on external storage, then builds a JSON event from device
 * details read at construction plus the uid and appKey from Config, and caches it through
 * FileStorage. Finally it passes the crash to the previously installed handler, or kills the
 * process if there was none. The order is getInstance with a non-null context, then init, which
 * installs the handler only when UtilTool.hasPermission passes.
 */
package com.baidu.mgame.onesdk.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getName();
    /**
     * Creation of singleton objects
     */
    private static CrashHandler sInstance;

    /**
     * Program context
     */
    private Context mContext;
    /**
     * The default exception handler
     */
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    /**
     * Crash log output time format
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());

    private String os_version;
    private String model;
    private String devide_id;
    private String app_version;
    private boolean is_wifi;
    private int[] screen_sizes;
    private String local_ip;
    /**
     * Static so Config can run before the singleton exists and still apply to it; an unset value
     * leaves its key out of the JSON, because JSONObject.put with null removes the key.
     */
    private static String uid;
    private static String appKey;

    /**
     * Private constructors, using the static getInstance method instead
     */
    private CrashHandler(Context context) {
        // Holds the application context rather than the caller's. Device details are read once
        // here, so a report shows construction-time state; e.g. is_wifi is not checked again at
        // crash time.
        mContext = context.getApplicationContext();
        app_version = UtilTool.getVerCode(mContext);
        is_wifi = UtilTool.isWifiConnected(mContext);
        os_version = Build.VERSION.RELEASE;
        model = Build.MODEL;
        devide_id = UtilTool.getDeviceId(mContext);
        screen_sizes = UtilTool.getScreenSize(mContext);
        local_ip = UtilTool.getLocalHostIp();
    }

    public static void Config(String uid, String appKey) {
        CrashHandler.uid = uid;
        CrashHandler.appKey = appKey;

    }

    /**
     * get instance
     *
     * @return CrashHandler
     */
    public static CrashHandler getInstance(Context context) {
        if (context == null) {
            LogUtils.e(TAG, "Context is null");
            // Callers must check for this null before calling init.
            return null;
        }
        // Created lazily on first call; later calls return the first instance and ignore the
        // context they pass.
        if (sInstance == null) {
            sInstance = new CrashHandler(context);
        }
        return sInstance;
    }

    /**
     * init
     */
    public void init() {
        if (mContext == null) {
            return;
        }
        // Check permissions
        if (!UtilTool.hasPermission(mContext)) {
            return;
        }
        // Get the default exception handler
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Set up your own exception handler in the CrashHandler
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * uncaughtException
     *
     * @param thread thread object where the exception occurs
     * @param ex     Thrown exceptions
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        // The file and the cached JSON are both produced before the crash is handed on, because on
        // Android the default handler normally ends the process.
        saveAndUploadCrashInfo(ex);
        String data = fomatCrashInfo(ex);
        FileStorage.getInstance(mContext).saveCrash2Cache(data);
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler, the process is killed directly so it does not keep running
            // after an uncaught exception.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        saveAndUploadCrashInfo(ex);

    }


    /**
     * fomat crashinfo
     *
     * @return String
     */
    private String fomatCrashInfo(Throwable ex) {
        JSONObject json = new JSONObject();
        // A JSONException is caught and printed, so whatever fields were already set are still
        // returned.
        try {
            json.put("app_id", appKey);
            json.put("user_id", uid);
            json.put("devide_id", devide_id);
            json.put("time", System.currentTimeMillis());
            json.put("type", "track");
            json.put("event", "ViewProduct");

            JSONObject properties = new JSONObject();
            properties.put("_manufacture", "Android");
            properties.put("_model", model);
            properties.put("_os_version", os_version);
            properties.put("_app_version", app_version);
            properties.put("_wifi", is_wifi);
            properties.put("_ip", local_ip);
            // screen_sizes is read as width at index 0 and height at index 1.
            properties.put("_screen_width", screen_sizes[0]);
            properties.put("_screen_height", screen_sizes[1]);

            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            // Java's printStackTrace already includes the "Caused by" sections, so the logged text
            // covers the whole cause chain.
            ex.printStackTrace(printWriter);
            properties.put("_crash_log", writer.toString());

            json.put("properties", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }


    /**
     * Write the stack trace of the crash to a file on external storage
     *
     * @param ex Thrown exception
     * @return String name of the written file, or null on error
     */
    private String saveAndUploadCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);
        // The full trace goes into the buffer, the exception is printed to standard error as well,
        // and then each nested cause is appended again on its own by walking getCause until it
        // returns null.
        ex.printStackTrace(printWriter);

        ex.printStackTrace();
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = System.currentTimeMillis();
            String time = formatter.format(new Date());
            // The name is the local time in the formatter's pattern, a dash, the epoch
            // milliseconds and ".txt", e.g. yyyy-MM-dd_HH-mm-ss-<millis>.txt.
            String fileName = time + "-" + timestamp + ".txt";
            // Whether the SD card can read and write
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + File.separator + "onesdk"
                        + File.separator + "log" + File.separator;

                File dir = new File(path);
                if (!dir.exists()) {
                    // The mkdirs result is not checked; if the directory is still missing,
                    // FileOutputStream throws and the catch below logs the error and returns null.
                    dir.mkdirs();
                }
                // Try-with-resources closes the stream even if write throws; getBytes encodes with
                // the platform default charset.
                try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
                    fos.write(sb.toString().getBytes());
                }
                // Only the bare file name is returned, not the full path, and uncaughtException
                // does not use it.
                return fileName;
            }
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return null;
    }
}
