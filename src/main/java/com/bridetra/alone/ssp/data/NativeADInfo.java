package com.bridetra.alone.ssp.data;

/**
 * A native ad's content, handed to AdManager.showNative.
 */
public class NativeADInfo {
}
