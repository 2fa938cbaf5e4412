package com.melritia.core.receiver;

import com.melritia.core.interpreter.Interpreter;
import com.melritia.core.protocol.CommandSerializer;
import com.melritia.utils.Command;
import com.melritia.utils.CommandType;
import com.melritia.utils.RuntimeLogger;
import com.melritia.utils.RuntimeName;
import com.melritia.utils.connectiondata.IConnectionData;
import com.melritia.utils.connectiondata.InMemoryConnectionData;
import com.melritia.utils.exceptions.ExceptionSerializer;

/**
 * This class is an entry point for in-memory communication.
 */
public class Receiver {

    private static final IConnectionData connectionData;

    static {
        // Installed when the class loads. It replaces the default handler for every thread in the
        // JVM. The JVM ignores what a handler throws, so the error is printed, as the JVM's own
        // default does.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            throwable.printStackTrace();
        });
        connectionData = new InMemoryConnectionData();
    }

    private Receiver() {
    }

    /**
     * Main method for receiving incoming messages from in-memory communication channel.
     *
     * @param messageByteArray received message as byte array
     * @return message to send back as byte array
     */
    public static byte[] sendCommand(byte[] messageByteArray) {
        try {
            // Any failure is sent back as an EXCEPTION command rather than thrown across the
            // in-memory boundary.
            Command commandFromBuffer = Interpreter.process(messageByteArray);
            return CommandSerializer.serialize(commandFromBuffer, connectionData);
        } catch (Exception ex) {
            Command exceptionCommand = ExceptionSerializer.serializeException(ex, new Command(RuntimeName.Jvm, CommandType.EXCEPTION));
            return CommandSerializer.serialize(exceptionCommand,connectionData);
        }
    }

    /**
     * Needs at least 13 bytes; a shorter message throws ArrayIndexOutOfBoundsException. The byte
     * subtraction wraps around on underflow.
     */
    public static byte[] heartBeat(byte[] messageByteArray) {
        return new byte[] {messageByteArray[11], (byte) (messageByteArray[12] - 2)};
    }

    public static String getRuntimeInfo() {
        return RuntimeLogger.getRuntimeInfo();
    }
}
