/*
 * Serializes a command and its nested arguments into one byte array. encode first writes an
 * 11-byte header: target runtime, a zero, connection type, four address bytes, two port bytes, the
 * Jvm runtime and the command type. It then walks the command tree depth-first with a stack, so
 * each nested command's header is followed directly by its own arguments, the order the decoder
 * reads them in.
 */
package com.melritia.core.protocol;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.sdk.internal.ConnectionType;
import com.melritia.utils.TcpConnectionData;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

public class CommandEncoder {

    private ByteBuffer byteBuffer = ByteBuffer.allocate(0);
    private Deque<JvmCommand> deque = new ArrayDeque<>();

    public byte[] encode(JvmCommand root, ConnectionType connectionType, Optional<TcpConnectionData> tcpAddress) {
        byteBuffer = ByteBuffer.allocate(0);
        deque.push(root);
        insertIntoBuffer(new byte[]{(byte) root.getTargetRuntime().ordinal(), 0});
        serializeTcp(connectionType, tcpAddress);
        insertIntoBuffer(new byte[]{(byte) RuntimeLib.Jvm.ordinal(), (byte) root.getCommandType().ordinal()});
        return encodeRecursively(deque);
    }

    private void serializeTcp(ConnectionType connectionType, Optional<TcpConnectionData> tcpAddress) {
        // Without a TCP address the connection part is the type plus six zeros, the same length as
        // a four-part address with its port.
        if (ConnectionType.TCP.equals(connectionType) && tcpAddress.isPresent()) {
            String[] ipAddress = tcpAddress.get().getHostname().split("\\.");
            int port = tcpAddress.get().getPort();
            insertIntoBuffer(new byte[]{(byte) connectionType.ordinal()});
            for (String address : ipAddress) {
                // Each dot-separated part is parsed as a number and written as one byte; a
                // non-numeric part throws NumberFormatException.
                insertIntoBuffer(new byte[]{(byte) Integer.parseInt(address)});
            }
            // The port goes low byte first, so 8080 becomes 0x90, 0x1F.
            insertIntoBuffer(new byte[]{(byte) port, (byte) ((port >>> 8) & 0xFF)});
        } else {
            insertIntoBuffer(new byte[]{(byte) connectionType.ordinal()});
            insertIntoBuffer(new byte[]{0, 0, 0, 0, 0, 0});
        }
    }

    private byte[] encodeRecursively(Deque<JvmCommand> deque) {
        if (deque.isEmpty()) {
            return byteBuffer.array();
        } else {
            JvmCommand cmd = deque.pop();
            // Replaces the top with the command minus its first argument, so the stack top holds
            // what is still left to write.
            deque.push(cmd.dropFirstPayloadArg());
            if (cmd.getPayload().length > 0) {
                Class<?> targetClass = cmd.getPayload()[0].getClass();
                if (targetClass == JvmCommand.class) {
                    JvmCommand innerCommand = (JvmCommand) cmd.getPayload()[0];
                    insertIntoBuffer(TypeEncoder.encodeCommand(innerCommand));
                    // Pushed above the parent's remainder so the inner payload is written before
                    // the parent's next argument.
                    deque.push(innerCommand);
                } else {
                    insertIntoBuffer(TypeEncoder.encodePrimitive(cmd.getPayload()[0]));
                }
                return encodeRecursively(deque);
            } else {
                // Removes the exhausted command just pushed, returning to its parent.
                deque.pop();
                return encodeRecursively(deque);
            }
        }
    }

    private void insertIntoBuffer(byte[] arg) {
        // limit() is the full length here, since allocate sets it to capacity and puts do not
        // change it; each insert copies the whole buffer so far.
        ByteBuffer newByteBuffer = ByteBuffer.allocate(arg.length + byteBuffer.limit());
        newByteBuffer.put(byteBuffer.array());
        newByteBuffer.put(arg);
        byteBuffer = newByteBuffer;
    }
}
