/*
 * Turns a received byte array back into a Command tree. deserialize reads a fixed header and then
 * elements until the buffer ends; readObject reads each element's type tag and dispatches to a
 * reader for that type. Every reader takes the buffer and a start position and returns a
 * two-element array of the decoded value and the position just past it, which the caller uses as
 * the next start. Nested commands recurse through readObject, and every read is bounds-checked
 * first, so malformed input ends in a RuntimeException.
 */
package com.melritia.core.protocol;

import com.melritia.utils.Command;
import com.melritia.utils.CommandType;
import com.melritia.utils.JType;
import com.melritia.utils.RuntimeName;
import com.melritia.utils.StringEncodingMode;

import java.util.Arrays;

/**
 * This class is responsible for deserialization of incoming messages to commands.
 */
public class CommandDeserializer {

    private CommandDeserializer() {}

    /**
     * Deserializes Command for arrived message.
     *
     * @param buffer byte array representation of command.
     * @return  deserialized Command.
     */
    public static Command deserialize(byte[] buffer) {
        // The header is 11 bytes: byte 0 is the runtime ordinal and byte 10 the command type
        // ordinal, while bytes 1 to 9 are not read here. CommandSerializer writes runtime, a zero,
        // connection data, then two bytes, so with 7 bytes of connection data the command type
        // lands at byte 10.
        checkLength(buffer, 0, 11);
        Command command = new Command(enumValue(RuntimeName.values(), buffer[0]), enumValue(CommandType.values(), buffer[10]));
        int position = 11;
        Object[] result;
        // The root payload carries no element count: elements are read back to back until the
        // buffer ends, so each reader's returned position must be exact or every later element is
        // misread.
        while (position < buffer.length) {
            result = readObject(buffer, position);
            position = (int) result[1];
            // addArgToPayload's return value is kept, so the command variable is reassigned on
            // every element.
            command = command.addArgToPayload(result[0]);
        }
        return command;
    }

    /**
     * Reads byte array representation of command and forwards deserialization to specific read method.
     *
     * @param buffer byte array representation of command.
     * @param position position from which the deserialization starts
     * @return Object array - first element is deserialized object and second is the position right after the deserialized data
     */
    private static Object[] readObject(byte[] buffer, int position) {
        checkLength(buffer, position, 1);
        // The first byte of each element is its type tag, taken as a JType ordinal.
        JType jType = enumValue(JType.values(), buffer[position]);

        switch (jType) {
            case COMMAND:
                return readCommand(buffer, position);
            case STRING:
                return readString(buffer, position);
            case INTEGER:
                return readInt(buffer, position);
            case BOOLEAN:
                return readBool(buffer, position);
            case FLOAT:
                return readFloat(buffer, position);
            case BYTE:
                return readByte(buffer, position);
            case CHAR:
                return  readChar(buffer, position);
            case LONG:
                return readLong(buffer, position);
            case DOUBLE:
                return readDouble(buffer, position);
            case UNSIGNED_LONG_LONG:
                return readUnsignedLongLong(buffer, position);
            case UNSIGNED_INTEGER:
                return readUnsignedInteger(buffer, position);
            case NULL:
                return readNull(buffer, position);
            // enumValue already rejects tags outside JType's range, so only a JType constant
            // without a case above reaches this branch.
            default:
                throw new RuntimeException("Type not supported: " + buffer[position]);
        }
    }

    private static Object[] readCommand(byte[] buffer, int position) {
        // A nested command header is 7 bytes: tag, 4-byte element count, runtime ordinal and
        // command type ordinal. Its elements follow directly, with no total byte length.
        checkLength(buffer, position, 7);
        int numberOfElementsInPayload = TypeDeserializer.deserializeInt(Arrays.copyOfRange(buffer, position + 1, position + 5));
        int runtime = buffer[position + 5];
        int commandType = buffer[position + 6];
        position += 7;
        // Every element takes at least one byte, so a count above the remaining bytes can never be
        // satisfied; rejecting it here also avoids allocating a huge array from a bad count.
        // Example: count 2 at position 11 puts the header end at 18, and the loop reads two
        // elements from there.
        if (numberOfElementsInPayload < 0 || numberOfElementsInPayload > buffer.length - position) {
            throw new RuntimeException("Invalid number of elements in payload: " + numberOfElementsInPayload);
        }
        Object[] payload = new Object[numberOfElementsInPayload];
        Object[] result;
        for (int i = 0; i < numberOfElementsInPayload; i++) {
            result = readObject(buffer, position);
            payload[i] = result[0];
            position = (int) result[1];
        }
        Command command = new Command(enumValue(RuntimeName.values(), runtime), enumValue(CommandType.values(), commandType), payload);
        return new Object[] {command, position};
    }

    private static Object[] readString(byte[] buffer, int position) {
        // String layout: tag, encoding mode, 4-byte byte length, then the string bytes. A negative
        // or too-large length fails the second checkLength. Example: 3 bytes of text at position
        // 11 give a next position of 20.
        checkLength(buffer, position, 6);
        StringEncodingMode stringEncodingMode = enumValue(StringEncodingMode.values(), buffer[position + 1]);
        int size = TypeDeserializer.deserializeInt(Arrays.copyOfRange(buffer, position + 2, position + 6));
        checkLength(buffer, position + 6, size);
        String result = TypeDeserializer.deserializeString(stringEncodingMode, Arrays.copyOfRange(buffer, position + 6, position + 6 + size));
        position += 6 + size;
        return new Object[] {result, position};
    }

    private static Object[] readInt(byte[] buffer, int position) {
        // Fixed-size readers share one layout: tag, a byte this code does not read, then size
        // value bytes, so they advance by 2 + size; an int at position 11 ends at 17.
        int size = 4;
        checkLength(buffer, position, 2 + size);
        Integer result = TypeDeserializer.deserializeInt(Arrays.copyOfRange(buffer, position + 2, position + 2 + size));
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readBool(byte[] buffer, int position) {
        int size = 1;
        checkLength(buffer, position, 2 + size);
        // The single value byte is wrapped in a one-element array for the deserializer.
        Boolean result = TypeDeserializer.deserializeBool(new byte[] {buffer[position + 2]});
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readFloat(byte[] buffer, int position) {
        int size = 4;
        checkLength(buffer, position, 2 + size);
        Float result = TypeDeserializer.deserializeFloat(Arrays.copyOfRange(buffer, position + 2, position + 2 + size));
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readByte(byte[] buffer, int position) {
        int size = 1;
        checkLength(buffer, position, 2 + size);
        Byte result = TypeDeserializer.deserializeByte(buffer[position + 2]);
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readChar(byte[] buffer, int position) {
        int size = 1;
        checkLength(buffer, position, 2 + size);
        // A char occupies a single value byte on the wire here, so the element is 3 bytes long.
        Character result = TypeDeserializer.deserializeChar(buffer[position + 2]);
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readLong(byte[] buffer, int position) {
        int size = 8;
        checkLength(buffer, position, 2 + size);
        Long result  = TypeDeserializer.deserializeLongLong(Arrays.copyOfRange(buffer, position + 2, position + 2 + size));
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readDouble(byte[] buffer, int position) {
        int size = 8;
        checkLength(buffer, position, 2 + size);
        Double result = TypeDeserializer.deserializeDouble(Arrays.copyOfRange(buffer, position + 2, position + 2 + size));
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readUnsignedLongLong(byte[] buffer, int position) {
        int size = 8;
        checkLength(buffer, position, 2 + size);
        // Decoded with the same call and the same 10-byte layout as LONG, into a Long.
        Long result = TypeDeserializer.deserializeLongLong(Arrays.copyOfRange(buffer, position + 2, position + 2 + size));
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readUnsignedInteger(byte[] buffer, int position) {
        int size = 4;
        checkLength(buffer, position, 2 + size);
        // Decoded with the same call and the same 6-byte layout as INTEGER, into an Integer.
        Integer result = TypeDeserializer.deserializeInt(Arrays.copyOfRange(buffer, position + 2, position + 2 + size));
        position += 2 + size;
        return new Object[] {result, position};
    }

    private static Object[] readNull(byte[] buffer, int position) {
        int size = 1;
        checkLength(buffer, position, 2 + size);
        position += 2 + size;
        // position is advanced first, so buffer[position - 1] is the value byte at the original
        // position + 2.
        return new Object[] {TypeDeserializer.deserializeNull(buffer[position - 1]), position};
    }

    private static void checkLength(byte[] buffer, int position, int length) {
        // Comparing length with buffer.length - position avoids the int overflow that position +
        // length could reach. Example: a 12-byte buffer, position 11 and length 6 give 6 > 1, so
        // it throws.
        if (position < 0 || length < 0 || length > buffer.length - position) {
            throw new RuntimeException("Message is truncated or malformed at position: " + position);
        }
    }

    private static <T> T enumValue(T[] values, int ordinal) {
        // Wire bytes are signed in Java, so tags from 128 to 255 arrive as negative ints and are
        // rejected here; 0xFF becomes -1.
        if (ordinal < 0 || ordinal >= values.length) {
            throw new RuntimeException("Value not supported: " + ordinal);
        }
        return values[ordinal];
    }
}
