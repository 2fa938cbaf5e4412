/*
 * Rebuilds a command tree from the bytes the encoder writes. The constructor reads the root's
 * runtime and command type from the fixed 11-byte header, then decode reads top-level arguments
 * until the buffer is used up. Each argument starts with a one-byte type tag that readObject
 * dispatches on. Nested commands carry their own argument count and are read depth-first, so their
 * arguments are consumed before the next sibling. All readers share one cursor, position, and each
 * advances it past exactly the bytes it consumed.
 */
package com.melritia.core.protocol;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.sdk.core.Type;
import com.melritia.utils.StringEncodingMode;

import java.util.Arrays;

public class CommandDecoder {

    private final byte[] buffer;
    /**
     * Index of the next unread byte; starts just after the header and must land exactly on
     * buffer.length for decode to stop.
     */
    private int position;
    private JvmCommand command;

    public CommandDecoder(byte[] buffer) {
        this.buffer = buffer;
        // Byte 0 holds the target runtime and byte 10 the command type, while bytes 1 to 9 are
        // skipped. A buffer under 11 bytes, or a byte beyond an enum's range, throws
        // ArrayIndexOutOfBoundsException.
        command = new JvmCommand(RuntimeLib.values()[buffer[0]], JvmCommandType.values()[buffer[10]], new Object[0]);
        position = 11;
    }

    private boolean isAtEnd() {
        return position == buffer.length;
    }

    public JvmCommand decode() {
        while (!isAtEnd()) {
            // Each pass reads one whole argument, nested commands included, so the loop runs once
            // per top-level argument.
            command = command.addArgToPayload(readObject(buffer[position]));
        }
        return command;
    }

    private byte[] copyFrom(byte[] bytes, int elementsToSkip) {
        int size = bytes.length - elementsToSkip;
        byte[] newByteArray = new byte[size];
        System.arraycopy(bytes, elementsToSkip, newByteArray, 0, size);
        return newByteArray;
    }

    private Object readObject(int typeNum) {
        Type type = Type.values()[typeNum];
        switch (type) {
            case COMMAND:
                return readCommand();
            case INTEGER:
                return readInt32();
            case STRING:
                return readString();
            case BOOLEAN:
                return readBoolean();
            case FLOAT:
                return readFloat();
            case BYTE:
                return readByte();
            case CHAR:
                return readChar();
            case LONG:
                return readLong();
            case DOUBLE:
                return readDouble();
            default:
                throw new RuntimeException("Type not supported");
        }
    }

    protected JvmCommand readCommand() {
        // Command layout is tag, 4-byte little-endian argument count, runtime, then command type:
        // 7 bytes in all.
        int numberOfElementsInPayload = TypeDecoder.decodeInt(Arrays.copyOfRange(buffer, position + 1, position + 5));
        byte runtime = buffer[position + 5];
        byte type = buffer[position + 6];
        position += 7;
        JvmCommand cmd = new JvmCommand(RuntimeLib.values()[runtime], JvmCommandType.values()[type], new Object[0]);
        return readCommandRecursively(numberOfElementsInPayload, cmd);
    }

    /**
     * Reads exactly the given count of arguments into cmd; any of them may itself be a command,
     * which is read completely through readObject before the next argument.
     */
    private JvmCommand readCommandRecursively(int numberOfElementsInPayloadLeft, JvmCommand cmd) {
        if (numberOfElementsInPayloadLeft == 0) {
            return cmd;
        } else {
            cmd = cmd.addArgToPayload(readObject(buffer[position]));
            return readCommandRecursively(numberOfElementsInPayloadLeft - 1, cmd);
        }
    }

    private int readInt32() {
        int p;
        // Skips the tag and length bytes; the four value bytes follow.
        position = p = position + 2;
        position += 4;
        return TypeDecoder.decodeInt(Arrays.copyOfRange(buffer, p, p + 4));
    }

    private String readString() {
        int p = position;
        StringEncodingMode stringEncodingMode = StringEncodingMode.values()[buffer[p + 1]];
        int size = TypeDecoder.decodeInt(Arrays.copyOfRange(buffer, p + 2, p + 6));
        int firstCharIndex = p + 6;
        // Rejects a negative or too-large length before copying; for example, size 10 with only 4
        // bytes left throws instead of yielding a short string.
        if (size < 0 || size > buffer.length - firstCharIndex) {
            throw new IndexOutOfBoundsException("String size " + size + " exceeds remaining buffer length");
        }
        String stringValue = TypeDecoder.decodeString(stringEncodingMode, Arrays.copyOfRange(buffer, firstCharIndex, firstCharIndex + size));
        // The 6 header bytes are tag, encoding mode and the 4-byte length.
        position += size + 6;
        return stringValue;
    }

    private boolean readBoolean() {
        int p = position;
        // Layout is tag, length, value; only the value 1 reads as true, and any other byte reads
        // as false.
        int byteVal = buffer[p + 2];
        boolean boolValue = byteVal == 1;
        position += 3;
        return boolValue;
    }

    private float readFloat() {
        int p;
        position = p = position + 2;
        float floatValue = TypeDecoder.decodeFloat(Arrays.copyOfRange(buffer, p, p + 4));
        position += 4;
        return floatValue;
    }

    private byte readByte() {
        int p;
        position = p = position + 2;
        byte byteValue = buffer[p];
        position++;
        return byteValue;
    }

    private char readChar() {
        int p;
        position = p = position + 2;
        char charValue = TypeDecoder.decodeChar(buffer[p]);
        position++;
        return charValue;
    }

    private long readLong() {
        int p;
        position = p = position + 2;
        long longValue = TypeDecoder.decodeLong(Arrays.copyOfRange(buffer, p, p + 8));
        position += 8;
        return longValue;
    }

    private double readDouble() {
        int p;
        position = p = position + 2;
        double doubleValue = TypeDecoder.decodeDouble(Arrays.copyOfRange(buffer, p, p + 8));
        position += 8;
        return doubleValue;
    }

}
