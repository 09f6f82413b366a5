/*
 * Null-safe check that is true for null or zero-length text, so whitespace-only text counts as
 * non-empty.
 */
package com.xiaomi.common;

public final class Strings {
  public static final boolean isNullOrEmpty(String text) {
    return text == null || text.length() == 0;
  }
}
