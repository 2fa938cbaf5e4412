/*
 * Turns a Command tree into the byte layout CommandDeserializer reads. serialize writes the
 * header, then serializeRecursively walks the payload depth-first, emitting each nested command's
 * header followed by its own elements. Objects that are neither primitives nor null are not sent
 * by value but replaced with REFERENCE commands.
 */
package com.melritia.core.protocol;

import com.melritia.core.referencecache.ReferencesCache;
import com.melritia.utils.Command;
import com.melritia.utils.CommandType;
import com.melritia.utils.RuntimeName;
import com.melritia.utils.TypesHandler;
import com.melritia.utils.connectiondata.IConnectionData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CommandSerializer {

    private CommandSerializer() {
    }

    /**
     * Serializes command to byte array according to defined protocol.
     *
     * @param rootCommand root command to serialize
     * @param connectionData additional connection data
     * @return bytes array representation of command.
     */
    public static byte[] serialize(Command rootCommand, IConnectionData connectionData) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Header: byte 0 is the root's runtime ordinal and byte 1 is always 0.
            stream.write((byte) rootCommand.getRuntimeName().ordinal());
            stream.write(0);

            if (connectionData != null) {
                stream.write(connectionData.serializeConnectionData());
            } else {
                // Without connection data, seven zero bytes fill the same slot, so the header
                // stays 11 bytes and the command type still sits at byte 10.
                byte[] defaultHeader = {0, 0, 0, 0, 0, 0, 0};
                stream.write(defaultHeader);
            }
            // Byte 9 is always the Jvm ordinal, whatever the root command's runtime is.
            stream.write(new byte[]{(byte) RuntimeName.Jvm.ordinal(), (byte) rootCommand.getCommandType().ordinal()});
            serializeRecursively(rootCommand, stream);
            return stream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Error during serialization", e);
        }
    }

    private static void serializeRecursively(Command command, ByteArrayOutputStream stream) throws IOException {
        // Depth-first order matches readCommand, which reads exactly count elements right after a
        // nested header.
        for (Object item : command.getPayload()) {
            if (item instanceof Command) {
                Command innerCommand = (Command) item;
                stream.write(TypeSerializer.serializeCommand(innerCommand));
                serializeRecursively(innerCommand, stream);
            } else if (TypesHandler.isPrimitiveOrNull(item)) {
                stream.write(TypeSerializer.serializePrimitive(item));
            } else {
                // The object is stored in ReferencesCache and only the cache's return value
                // travels, as the payload of a REFERENCE command.
                Command cmd = new Command(RuntimeName.Jvm, CommandType.REFERENCE, ReferencesCache.getInstance().cacheReference(item));
                stream.write(TypeSerializer.serializeCommand(cmd));
                serializeRecursively(cmd, stream);
            }
        }
    }
}
