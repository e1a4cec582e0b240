package com.amazon.alta.h2shared.utils;

import com.amazon.alta.h2shared.models.IDeepCloneable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.UUID;

/**
 * Small static helpers shared across the app.
 */
public final class Utils {

    private Utils() {
        // No-op
    }

    /**
     * @return The log tag for the given class: its simple name.
     */
    public static String getTag(final Class<?> clazz) {
        return clazz.getSimpleName();
    }

    public static boolean isNullOrEmpty(final String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNullOrEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(final String str) {
        return !isNullOrEmpty(str);
    }

    public static boolean isNotEmpty(final Collection<?> collection) {
        return !isNullOrEmpty(collection);
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not.
     */
    public static boolean stringsEqual(final String lhs, final String rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    /**
     * @return A deep copy of the object, or null for a null object.
     */
    public static <T extends IDeepCloneable<T>> T deepClone(final T object) {
        return object == null ? null : object.deepClone();
    }

    /**
     * @return A new random string, usable as a file name.
     */
    public static String getRandomString() {
        return UUID.randomUUID().toString();
    }

    /**
     * Reads the stream to its end and decodes it as UTF-8. The stream is not closed.
     */
    public static String convertInputStreamToString(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
