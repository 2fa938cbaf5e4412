/*
 * Converts raw byte slices from the decoder into Java values; multi-byte numbers are read
 * little-endian, and floats and doubles are rebuilt from their IEEE bit patterns.
 */
package com.melritia.core.protocol;

import com.melritia.utils.StringEncodingMode;

import java.nio.charset.StandardCharsets;

public class TypeDecoder {

    protected static String decodeString(StringEncodingMode stringEncodingMode, byte[] bytes) {
        switch (stringEncodingMode) {
            case ASCII:
                return new String(bytes, StandardCharsets.US_ASCII);
            case UTF8:
                return new String(bytes, StandardCharsets.UTF_8);
            case UTF16:
                // UTF16 bytes are read as little-endian; UTF32 and any other mode throw.
                return new String(bytes, StandardCharsets.UTF_16LE);
            case UTF32:
                throw new UnsupportedOperationException();
            default:
                throw new ArrayIndexOutOfBoundsException("");
        }
    }
    protected static int decodeInt(byte[] bytes) {
        // Masking each byte with 0xFF stops sign extension; for example, {0x2C, 0x01, 0, 0} gives
        // 0x012C, which is 300.
        return bytes[0] & 0xFF |
                (bytes[1] & 0xFF) << 8 |
                (bytes[2] & 0xFF) << 16 |
                (bytes[3] & 0xFF) << 24;
    }
    protected static float decodeFloat(byte[] bytes) {
        return Float.intBitsToFloat(decodeInt(bytes));
    }
    protected static char decodeChar(byte byteVal) {
        // Byte values 0 to 127 map to the same char.
        return (char) byteVal;
    }
    protected static long decodeLong(byte[] bytes) {
        // Each byte is widened to long before shifting, so shifts of 32 and more keep their bits.
        return  ((long) bytes[0] & 0xFFL) |
                ((long) bytes[1] & 0xFFL) << 8 |
                ((long) bytes[2] & 0xFFL) << 16 |
                ((long) bytes[3] & 0xFFL) << 24 |
                ((long) bytes[4] & 0xFFL) << 32 |
                ((long) bytes[5] & 0xFFL) << 40 |
                ((long) bytes[6] & 0xFFL) << 48 |
                ((long) bytes[7] & 0xFFL) << 56;
    }
    protected static double decodeDouble(byte[] bytes) {
        return Double.longBitsToDouble(decodeLong(bytes));
    }
}
