/*
 * Closes Closeable resources through one shared instance, ignoring null and swallowing close
 * errors.
 */
package com.velraria.env;

import java.io.Closeable;
import java.io.IOException;

public final class ResourceCloser {

    public static final ResourceCloser instance = new ResourceCloser();

    /**
     * Closes quietly; null is allowed.
     */
    public final void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // An IOException from close is dropped, so a caller's finally block goes on uninterrupted.
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
