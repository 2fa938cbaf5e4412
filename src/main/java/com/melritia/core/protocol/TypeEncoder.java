/*
 * Turns single values into tagged byte blocks that the decoder reads back. Each block starts with
 * the Type ordinal. Primitives follow it with a length byte and little-endian value bytes, strings
 * with an encoding mode and a 4-byte length, and nested commands with their argument count,
 * runtime and command type. encodePrimitive picks the writer by the exact boxed class.
 */
package com.melritia.core.protocol;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.Type;
import com.melritia.utils.StringEncodingMode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class TypeEncoder {

    /**
     * Matches the exact class, so any type outside these eight falls through to an empty array and
     * nothing is written; a null argument throws NullPointerException from getClass.
     */
    public static byte[] encodePrimitive(Object obj) {
        if (obj.getClass() == Integer.class) {
            return encodeInt((int) obj);
        }
        if (obj.getClass() == Boolean.class) {
            return encodeBoolean((boolean) obj);
        }
        if (obj.getClass() == String.class) {
            return encodeString((String) obj);
        }
        if (obj.getClass() == Float.class) {
            return encodeFloat((float) obj);
        }
        if (obj.getClass() == Byte.class) {
            return encodeByte((byte) obj);
        }
        if (obj.getClass() == Character.class) {
            return encodeChar((char) obj);
        }
        if (obj.getClass() == Long.class) {
            return encodeLong((long) obj);
        }
        if (obj.getClass() == Double.class) {
            return encodeDouble((double) obj);
        }
        return new byte[0];
    }

    protected static byte[] encodeInt(int val) {
        // Tag, length 4, then the int low byte first; for example, 300 becomes INTEGER, 4, 0x2C,
        // 0x01, 0, 0.
        return new byte[]{(byte) Type.INTEGER.ordinal(), 4, (byte) val, (byte) ((val >>> 8) & 0xFF), (byte) ((val >>> 16) & 0xFF), (byte) ((val >>> 24) & 0xFF)};
    }

    protected static byte[] encodeCommand(JvmCommand cmd) {
        // Fixed 7 bytes: tag, 4-byte argument count, runtime, command type. The arguments
        // themselves are written afterwards by CommandEncoder.
        ByteBuffer buffer = ByteBuffer.allocate(7);
        buffer.put((byte) Type.COMMAND.ordinal());
        buffer.put(encodeIntValue(cmd.getPayloadSize()));
        buffer.put((byte) cmd.getTargetRuntime().ordinal());
        buffer.put((byte) cmd.getCommandType().ordinal());
        return buffer.array();
    }

    protected static byte[] encodeString(String val) {
        // The length written is the UTF-8 byte count, not the char count: hé gives 3 bytes and a
        // 9-byte block.
        byte[] bytes = val.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 6);
        buffer.put((byte) Type.STRING.ordinal());
        buffer.put((byte) StringEncodingMode.UTF8.ordinal());
        buffer.put(encodeIntValue(bytes.length));
        buffer.put(bytes);
        return buffer.array();
    }

    protected static byte[] encodeBoolean(boolean boolValue) {
        // True is written as 1 and false as 0, matching the decoder's test for 1.
        return new byte[]{(byte) Type.BOOLEAN.ordinal(), 1, (byte) (boolValue ? 1 : 0)};
    }

    protected static byte[] encodeFloat(float floatValue) {
        // The float travels as its raw IEEE bit pattern, laid out like an int.
        int val = Float.floatToIntBits(floatValue);
        return new byte[]{(byte) Type.FLOAT.ordinal(), 4, (byte) val, (byte) ((val >>> 8) & 0xFF), (byte) ((val >>> 16) & 0xFF), (byte) ((val >>> 24) & 0xFF)};
    }

    protected static byte[] encodeByte(byte byteValue) {
        return new byte[]{(byte) Type.BYTE.ordinal(), 1, byteValue};
    }

    protected static byte[] encodeChar(char charValue) {
        // Only the low 8 bits of the char are kept.
        return new byte[]{(byte) Type.CHAR.ordinal(), 1, (byte) charValue};
    }

    protected static byte[] encodeLong(long longValue) {
        // Arithmetic shifts do no harm here because each byte is masked with 0xFF.
        return new byte[]{
                (byte) Type.LONG.ordinal(),
                8,
                (byte) ((longValue) & 0xFF),
                (byte) ((longValue >> 8) & 0xFF),
                (byte) ((longValue >> 16) & 0xFF),
                (byte) ((longValue >> 24) & 0xFF),
                (byte) ((longValue >> 32) & 0xFF),
                (byte) ((longValue >> 40) & 0xFF),
                (byte) ((longValue >> 48) & 0xFF),
                (byte) ((longValue >> 56) & 0xFF)
        };
    }

    private static byte[] encodeIntValue(int intValue) {
        // Bare little-endian int with no tag or length, used inside command and string headers.
        return new byte[]{(byte) (intValue & 0xFF),
                (byte) ((intValue >> 8) & 0xFF),
                (byte) ((intValue >> 16) & 0xFF),
                (byte) ((intValue >> 24) & 0xFF)};
    }

    protected static byte[] encodeDouble(double doubleValue) {
        // Sent as the raw IEEE 754 bits, low byte first, like a long.
        long val = Double.doubleToLongBits(doubleValue);
        return new byte[]{
                (byte) Type.DOUBLE.ordinal(),
                8,
                (byte) ((val) & 0xFF),
                (byte) ((val >> 8) & 0xFF),
                (byte) ((val >> 16) & 0xFF),
                (byte) ((val >> 24) & 0xFF),
                (byte) ((val >> 32) & 0xFF),
                (byte) ((val >> 40) & 0xFF),
                (byte) ((val >> 48) & 0xFF),
                (byte) ((val >> 56) & 0xFF)
        };
    }

}
