package com.bridetra.alone.ssp.ad;

/**
 * Where AdLog writes its log file: external storage, when it is mounted.
 */
public class LogStorage {

    /**
     * Meaningful only when isWritable is true.
     */
    public static String getRootPath() {
        return FileUtil.getSdCardPath();
    }

    public static boolean isWritable() {
        return FileUtil.isSdCardMounted();
    }
}
