/*
 * Wraps a string in a new StringBuilder so callers can chain appends.
 */
package net.mivabex.opmsdk.detail;

public final class StringBuilderUtil {
    public static StringBuilder newStringBuilder(String text) {
        return new StringBuilder().append(text);
    }

}
