/*
 * Closes any Closeable, skipping null and logging any IOException instead of throwing it, so
 * finally blocks can call it unconditionally.
 */
package com.briretix.util;

import java.io.Closeable;
import java.io.IOException;

public class IOStream {

    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
