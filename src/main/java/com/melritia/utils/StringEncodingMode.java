/*
 * Names four text encodings, with ordinals 0 to 3 in declaration order.
 */
package com.melritia.utils;

public enum StringEncodingMode {
    ASCII, UTF8, UTF16, UTF32
}
