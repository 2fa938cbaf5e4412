package com.melritia.core.receiver;

import com.melritia.core.interpreter.JvmInterpreter;
import com.melritia.core.protocol.CommandEncoder;
import com.melritia.sdk.internal.ConnectionType;

import java.util.Optional;

/**
 * The {@code Receiver} class receives and processes the message byte array.
 * Either returns the heart beat signal or sends the command.
 *
 */
public class Receiver {
    JvmInterpreter jvmInterpreter;
    CommandEncoder commandEncoder;

    Receiver() {
        jvmInterpreter = new JvmInterpreter();
        commandEncoder = new CommandEncoder();
    }

    /**
     * Receives and process message byte array.
     *
     * @param messageByteArray message to execute the command.
     * @return the encoded response message.
     */
    public byte[] sendCommand(byte[] messageByteArray) {
        // The third message byte is used as a ConnectionType ordinal, so it must be 0 or 1. Any
        // other value, or a message shorter than three bytes, throws
        // ArrayIndexOutOfBoundsException.
        return commandEncoder.encode(jvmInterpreter.process(messageByteArray), ConnectionType.values()[messageByteArray[2]], Optional.empty());
    }

    /**
     * Answers a heart beat request with a fixed two-byte response.
     *
     * @param messageByteArray the heart beat message.
     * @return the heart beat response.
     */
    public byte[] heartBeat(byte[] messageByteArray) {
        // The request content is ignored, and every call returns these same two bytes.
        return new byte[]{0x31, 0x30};
    }
}
