/*
 * Bridges commands and bytes in both directions: execute encodes an outgoing command, sends it
 * through the transmitter and decodes the reply into a command, while process decodes incoming
 * bytes and passes the result to a handler kept for the interpreter's lifetime.
 */
package com.melritia.core.interpreter;

import com.melritia.core.handler.JvmHandler;
import com.melritia.core.protocol.CommandDecoder;
import com.melritia.core.protocol.CommandEncoder;
import com.melritia.core.transmitter.JvmTransmitter;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.internal.ConnectionType;
import com.melritia.utils.TcpConnectionData;

import java.util.Optional;

public class JvmInterpreter {

    private final JvmHandler handler;

    public JvmInterpreter(){
        this.handler = new JvmHandler();
    }

    public JvmCommand execute(JvmCommand command, ConnectionType connectionType, Optional<TcpConnectionData> tcpAddress) {

        CommandEncoder encoder = new CommandEncoder();
        // A fresh encoder per call, so no buffer or stack state carries over between commands.
        byte[] encodedCmd = encoder.encode(command, connectionType, tcpAddress);
        byte[] bytes = JvmTransmitter.sendCommand(encodedCmd);
        return new CommandDecoder(bytes).decode();
    }

    public JvmCommand process(byte[] byteArray) {
        JvmCommand receivedCommand = new CommandDecoder(byteArray).decode();
        return handler.handleCommand(receivedCommand);
    }
}
