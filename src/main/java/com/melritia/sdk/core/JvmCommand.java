package com.melritia.sdk.core;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * The {@code JvmCommand} class is responsible for storing {@link com.melritia.sdk.core.RuntimeLib},
 * {@link com.melritia.sdk.core.JvmCommandType} and payload information of invocation protocol.
 *
 */
public class JvmCommand {

    private final RuntimeLib targetRuntime;
    private final JvmCommandType commandType;
    /**
     * The constructor stores the caller's array by reference without copying. Changes made through
     * setPayload or by the caller are therefore visible on both sides.
     */
    private Object[] payload = {};

    /**
     * Creates an instance of {@link JvmCommand}.
     *
     * @param targetRuntime - target runtime of the command
     * @param commandType - command type
     * @param payload - command payload as an array
     */
    public JvmCommand(RuntimeLib targetRuntime, JvmCommandType commandType, Object[] payload) {
        this.targetRuntime = targetRuntime;
        this.commandType = commandType;
        this.payload = payload;
    }

    /**
     * Creates an instance of {@link JvmCommand} with an empty payload.
     *
     * @param targetRuntime - target runtime of the command
     * @param commandType - command type
     */
    public JvmCommand(RuntimeLib targetRuntime, JvmCommandType commandType) {
        this(targetRuntime, commandType, new Object[]{});
    }

    /**
     * Returns number of payload items.
     *
     * @return number of payload items
     */
    public int getPayloadSize() {
        return payload.length;
    }

    /**
     * Converts the payload item to the {@link String}.
     *
     * @return string of the payload item
     */
    public String payloadToString() {
        StringBuilder sb = new StringBuilder();
        for (Object payloadItem : payload) {
            // Every item is cast to String, so a non-String payload item throws
            // ClassCastException. A null item appends "null".
            sb.append((String) payloadItem);
            sb.append(System.getProperty("line.separator"));
        }
        return sb.toString();
    }

    /**
     * Returns a string representation of the {@link JvmCommand}.
     *
     * @return string representation of the {@link JvmCommand}
     */
    @Override
    public String toString() {
        return targetRuntime + " " + commandType + " " + Arrays.toString(payload);
    }


    /**
     * Indicates whether some other {@link JvmCommand} is equal to this object.
     * The result is <code>true</code> if and only if the argument
     * is not <code>null</code> and is a <code>JvmCommand</code> object that
     * contains the equal targetRuntime, commandType, payload.
     *
     * @param  o the object to compare.
     * @return true if and only if the object is equal to this object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JvmCommand that = (JvmCommand) o;
        // Arrays.equals compares items one level deep. Nested arrays are compared by reference,
        // while nested JvmCommands use this equals.
        return targetRuntime == that.targetRuntime && commandType == that.commandType && Arrays.equals(payload, that.payload);
    }

    /**
     * Creates instance of response command.
     *
     * @param varArgs - command parameters
     * @return new {@link JvmCommand}
     */
    public JvmCommand createResponse(Object varArgs) {
        // An array argument becomes the payload itself; the items of a primitive array such as
        // int[] are boxed. A null argument throws NullPointerException.
        if (varArgs.getClass().isArray()) {
            return new JvmCommand(this.targetRuntime, JvmCommandType.RESPONSE, varArgs instanceof Object[] ? (Object[]) varArgs
                    : IntStream.range(0, Array.getLength(varArgs)).mapToObj(i -> Array.get(varArgs, i)).toArray());
        } else {
            return new JvmCommand(this.targetRuntime, JvmCommandType.RESPONSE, new Object[]{varArgs});
        }
    }

    /**
     * Creates instance of reference command.
     *
     * @param varArgs - command parameters
     * @return new {@link JvmCommand}
     */
    public JvmCommand createReference(Object varArgs) {
        if (varArgs.getClass().isArray()) {
            return new JvmCommand(this.targetRuntime, JvmCommandType.REFERENCE, (Object[]) varArgs);
        } else {
            return new JvmCommand(this.targetRuntime, JvmCommandType.REFERENCE, new Object[]{varArgs});
        }
    }

    /**
     * Gets hash codes for the targetRuntime, commandType.
     * Provides the unique payload (without arguments) based on the CommandType.
     *
     * @return hash code of the command
     */
    @Override
    public int hashCode() {
        // Only the identifying leading payload items are hashed, so commands that differ only in
        // later arguments share a hash. This stays consistent with equals, which compares the
        // whole payload. The sum wraps silently on overflow before the multiplication by 31.
        return 31 * (Objects.hash(targetRuntime, commandType) + Arrays.hashCode(getHashablePayload()));
    }

    private Object[] getHashablePayload() {
        // Types not listed throw RuntimeException, so hashCode fails for RESPONSE, REFERENCE, CAST
        // and the rest. A payload shorter than one or two items throws
        // ArrayIndexOutOfBoundsException.
        switch (commandType) {
            case LOAD_LIBRARY:
            case CREATE_INSTANCE:
            case GET_TYPE:
                return new Object[]{payload[0]};
            case GET_STATIC_FIELD:
            case SET_STATIC_FIELD:
            case GET_MODULE:
            case INVOKE_STATIC_METHOD:
            case INVOKE_INSTANCE_METHOD:
                return new Object[]{payload[0], payload[1]};
            default:
                throw new RuntimeException(commandType + " payload size not implemented");
        }
    }

    /**
     * Returns payload target runtime.
     *
     * @return payload target runtime
     */
    public RuntimeLib getTargetRuntime() {
        return targetRuntime;
    }

    /**
     * Gets the command type.
     */
    public JvmCommandType getCommandType() {
        return commandType;
    }

    /**
     * Gets the payload in form of an object array.
     */
    public Object[] getPayload() {
        return payload;
    }

    /**
     * Replaces payload at given index with the object.
     */
    public void setPayload(Object object, int index) {
        // Writes into the shared array, which also changes every command or caller holding that
        // array.
        this.payload[index] = object;
    }

    /**
     * Constructs new {@link JvmCommand} without first payload item.
     *
     * @return a new {@link JvmCommand}
     */
    public JvmCommand dropFirstPayloadArg() {
        // An empty payload yields a command whose payload is also empty.
        return new JvmCommand(targetRuntime, commandType, Arrays.stream(payload).skip(1).toArray());
    }

    /**
     * Constructs new {@link JvmCommand} with object added to the end of payload.
     *
     * @return a new {@link JvmCommand}
     */
    public JvmCommand addArgToPayload(Object arg) {
        return new JvmCommand(targetRuntime, commandType, Stream.concat(Arrays.stream(payload), Stream.of(arg)).toArray());
    }

    /**
     * Constructs new {@link JvmCommand} with object added to the beginning of payload.
     *
     * @return a new {@link JvmCommand}
     */
    public JvmCommand appendArgument(Object arg) {
        // The argument becomes payload[0]. InvocationContext.buildCommand relies on this to put
        // the parent command first.
        return new JvmCommand(targetRuntime, commandType, Stream.concat(Stream.of(arg), Arrays.stream(payload)).toArray());
    }

}
