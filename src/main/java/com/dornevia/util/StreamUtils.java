/*
 * Reads an input stream fully into memory and closes streams while ignoring close failures. Each
 * public closeQuietly overload delegates to one private Closeable version.
 */
package com.dornevia.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
    /**
     * A null argument is skipped, and an IOException from close is swallowed, so callers can use
     * this in finally blocks.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // failures on close are ignored
            }
        }
    }

    public static void closeQuietly(OutputStream closeable) {
        closeQuietly((Closeable) closeable);
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int numBytes;
            // read returns -1 at end of stream; each pass copies up to 1024 bytes, and a read of 0
            // simply loops again.
            while ((numBytes = inputStream.read(buffer)) > -1) {
                output.write(buffer, 0, numBytes);
            }
            output.flush();
            return output.toByteArray();
        } finally {
            // The input is always closed, even when reading fails, so the caller does not need to
            // close it.
            closeQuietly(inputStream);
        }
    }

    public static void closeQuietly(InputStream closeable) {
        closeQuietly((Closeable) closeable);
    }
}
