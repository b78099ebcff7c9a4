/*
 * Closes a Closeable, returning at once on null and swallowing any IOException thrown by close.
 */
package com.brabemex.xutils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /** 静默关闭流，忽略null */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }
}
