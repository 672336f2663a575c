package com.velraria.env;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public final class ShellRunner {

    public static final ShellRunner instance = new ShellRunner();

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/xbin/su",
            "/data/local/bin/su", "/su/bin/su"};

    /**
     * A debuggable or insecure build, as the system properties tell.
     */
    public final boolean isDevEnvironment() {
        // A property that is missing reads as null or "", so it matches neither test.
        return "1".equals(getSystemProperty("ro.debuggable")) || "0".equals(getSystemProperty("ro.secure"));
    }

    public final boolean hasSystemProperty(String name) {
        String value = getSystemProperty(name);
        // SystemProperties.get gives "" for an unset property, so empty counts as absent.
        return value != null && value.length() > 0;
    }

    /**
     * Runs the command line through the system shell; null when it cannot run.
     */
    public final ShellResult runCommands(String command) {
        return execute(new String[]{command});
    }

    /**
     * Runs each command line through the system shell; the result is the last one's, or null when
     * a command cannot run.
     */
    public final ShellResult execute(String[] commands) {
        ShellResult result = null;
        for (String command : commands) {
            try {
                // Stderr is merged into stdout, so the output also holds any error text.
                Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
                // The whole output is read before waitFor, so the process cannot block on a full
                // pipe.
                String output = read(process.getInputStream());
                result = new ShellResult(process.waitFor(), output);
            } catch (IOException e) {
                // One command that cannot start discards the results of the earlier ones.
                return null;
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so callers can still see it.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return result;
    }

    /**
     * An su binary in one of the places that rooting tools put it.
     */
    public final boolean checkRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The device's own which finds su.
     */
    public final boolean checkRootFallback() {
        try {
            // Only which at this one path is tried; if it is absent, exec throws and the answer is
            // false.
            Process process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            String output = read(process.getInputStream());
            // Both a zero exit and a printed path are needed to count as found.
            return process.waitFor() == 0 && output.trim().length() > 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private static String getSystemProperty(String name) {
        try {
            // SystemProperties is hidden from the public SDK, so it is reached through reflection;
            // any failure gives null.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Stops at end of stream, where read returns -1.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
