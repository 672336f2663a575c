package com.baidu.mgame.onesdk.net;

/**
 * State of a download; the transport makes no downloads.
 */
public enum DownLoadStatus {
}
