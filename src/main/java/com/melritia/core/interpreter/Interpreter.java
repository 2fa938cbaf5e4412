/*
 * Sends commands out and handles commands that arrive. execute serializes an outgoing command,
 * picks a channel from the connection type and target runtime, and deserializes the reply bytes
 * back into a Command. process deserializes incoming bytes, passes the command to Handler and
 * returns its result, which Receiver then serializes. Both methods share the debugMode flag, which
 * adds console and MessageHelper logging around each step.
 */
package com.melritia.core.interpreter;

import com.melritia.core.handler.Handler;
import com.melritia.core.protocol.CommandDeserializer;
import com.melritia.core.protocol.CommandSerializer;
import com.melritia.core.receiver.Receiver;
import com.melritia.core.transmitter.Transmitter;
import com.melritia.core.websocketclient.WebSocketClientJav;
import com.melritia.utils.Command;
import com.melritia.utils.ConnectionType;
import com.melritia.utils.RuntimeName;
import com.melritia.utils.connectiondata.IConnectionData;
import com.melritia.utils.exceptions.ExceptionSerializer;
import com.melritia.utils.messagehelper.MessageHelper;

import java.net.URI;

public class Interpreter {

    /**
     * Read once when the class loads; only the exact value "TRUE" turns logging on, so "true" or
     * an unset variable leaves it off.
     */
    private final static String debugMode = System.getenv("MELRITIA_DEBUG") != null ? System.getenv("MELRITIA_DEBUG") : "FALSE";

    private Interpreter() {
    }

    public static Command execute(Command command, IConnectionData connectionData)   {
        if (debugMode.equals("TRUE")) {
            System.out.println("Sent command: " + command.toString());
            MessageHelper.getInstance().sendMessageToAppInsights("SentCommand", command.toString());
        }
        byte[] responseByteArray;
        byte [] messageByteArray = CommandSerializer.serialize(command, connectionData);
        if (connectionData.getConnectionType() == ConnectionType.WEB_SOCKET) {
            try {
                // The target URI is built from the connection's hostname, so a malformed hostname
                // fails here and is caught below like any send failure.
                responseByteArray = WebSocketClientJav.sendMessage(new URI(connectionData.getHostname()), messageByteArray);
            } catch (Exception e) {
                // A failure becomes an exception Command built on the original command, using the
                // wrapped cause when there is one; this path returns early and skips
                // deserialization and debug logging.
                if (e.getCause() != null) {
                    return ExceptionSerializer.serializeException(e.getCause(),command);
                } else {
                    return ExceptionSerializer.serializeException(e,command);
                }
            }
        } else if (command.getRuntimeName() == RuntimeName.Jvm && connectionData.getConnectionType() == ConnectionType.IN_MEMORY) {
            // A JVM target over an in-memory connection is served inside this process: Receiver
            // runs process on the bytes and returns its serialized reply.
            responseByteArray = Receiver.sendCommand(messageByteArray);
        } else {
            responseByteArray = Transmitter.sendCommand(messageByteArray);
        }
        Command response = CommandDeserializer.deserialize(responseByteArray);
        if (debugMode.equals("TRUE")) {
            System.out.println("Received command: " + response.toString());
            MessageHelper.getInstance().sendMessageToAppInsights("ReceivedCommand", response.toString());
        }
        return response;

    }

    public static Command process(byte[] byteArray){

        Command receivedCommand = CommandDeserializer.deserialize(byteArray);
        if (debugMode.equals("TRUE")) {
            System.out.println("Received command: " + receivedCommand.toString());
            MessageHelper.getInstance().sendMessageToAppInsights("ReceivedCommand", receivedCommand.toString());
        }
        Command response = Handler.handleCommand(receivedCommand);
        if (debugMode.equals("TRUE")) {
            System.out.println("Response command: " + response.toString());
            MessageHelper.getInstance().sendMessageToAppInsights("ResponseCommand", response.toString());
        }
        return response;

    }

}
