/*
 * Holds one cross-runtime message: the runtime it targets, a CommandType, and an Object[] payload
 * that no method changes in place. The add, prepend and drop methods copy the payload into a new
 * array and return a new Command. The two constructors differ by overload: a call with one
 * argument typed Object goes to normalizePayload, while a call with no payload or with an Object[]
 * goes to the varargs constructor. equals compares the whole payload, but hashCode reads only the
 * leading arguments that getHashablePayload picks for the command type.
 */
package com.melritia.utils;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

@SuppressWarnings({"unchecked", "squid:S1948"})
/**
 * This class represents a command is used as an marshalling format in Melritia
 */
public class Command {

    private final RuntimeName runtimeName;
    private final CommandType commandType;
    private final Object[] payload;

    public Command(RuntimeName runtimeName, CommandType commandType, Object... payload) {
        this.runtimeName = runtimeName;
        this.commandType = commandType;
        // A null array gives an empty payload here, while the single-object constructor turns null
        // into a one-element {null}.
        this.payload = payload != null ? payload : new Object[0];
    }

    public Command(RuntimeName runtimeName, CommandType commandType, Object payload) {
        this.runtimeName = runtimeName;
        this.commandType = commandType;
        this.payload = normalizePayload(payload);
    }

    private static Object[] normalizePayload(Object payload) {
        if (payload == null) {
            return new Object[]{null};
        }

        // An Object[] is kept as the same array reference, without a copy.
        if (payload instanceof Object[]) {
            return (Object[]) payload;
        }

        Class<?> clazz = payload.getClass();
        // Primitive arrays are boxed element by element, so int[]{1,2} becomes Object[]{1,2}.
        if (clazz.isArray()) {
            int len = Array.getLength(payload);
            Object[] result = new Object[len];
            for (int i = 0; i < len; i++) {
                result[i] = Array.get(payload, i);
            }
            return result;
        }
        return new Object[]{payload};
    }

    public int getPayloadSize() {
        return payload.length;
    }

    @Override
    public String toString() {
        try {
            StringBuilder result = new StringBuilder("RuntimeName ");
            result.append(runtimeName);
            result.append(" ");
            result.append("CommandType ");
            result.append(commandType);
            result.append(" ");
            result.append("Payload ");

            // Payload entries are joined by single spaces with no trailing space, so {a,b} appends
            // "a b".
            for (int i = 0; i < payload.length; i++) {
                if (payload[i] == null) {
                    result.append("null");
                } else {
                    result.append(payload[i]);
                }
                if (i < payload.length - 1) {
                    result.append(" ");
                }
            }
            return result.toString();
        } catch (Exception ex) {
            return "Error while converting command to string: " + ex.getMessage();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Command that = (Command) o;
        return runtimeName == that.runtimeName &&
                commandType == that.commandType &&
                Arrays.equals(payload, that.payload);
    }

    @Override
    public int hashCode() {
        // Hashing only the leading arguments stays consistent with equals, because equal payloads
        // also have equal leading elements.
        return 31*(Objects.hash(runtimeName, commandType) + Arrays.hashCode(getHashablePayload()));
    }

    private Object[] getHashablePayload() {
        // VALUE-like types hash payload[0], and field, module and invoke types hash payload[0] and
        // payload[1]. Any other type throws, and a payload shorter than the count read throws an
        // index error.
        switch (commandType) {
            case VALUE:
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

    public RuntimeName getRuntimeName() {
        return runtimeName;
    }

    public CommandType getCommandType() {
        return commandType;
    }

    // Returns the internal array, not a copy.
    public Object[] getPayload() {
        return payload;
    }

    public Command dropFirstPayloadArg() {
        // For one or zero arguments, the call without a payload selects the varargs constructor
        // and gives an empty payload.
        if (payload.length <= 1) {
            return new Command(runtimeName, commandType);
        }
        final int newLength = payload.length - 1;
        final Object[] newPayload = new Object[newLength];
        // {a,b,c} becomes {b,c}.
        System.arraycopy(payload, 1, newPayload, 0, newLength);
        return new Command(runtimeName, commandType, newPayload);
    }

    public Command addArgToPayload(Object arg) {
        final int oldLength = payload.length;
        final Object[] newPayload = new Object[oldLength + 1];
        if (oldLength > 0) {
            System.arraycopy(payload, 0, newPayload, 0, oldLength);
        }
        // {a} plus x gives {a,x}, passed as Object[] so the varargs constructor keeps it
        // unchanged.
        newPayload[oldLength] = arg;
        return new Command(runtimeName, commandType, newPayload);
    }


    public Command prependArgToPayload(Object argCommand) {
        if (argCommand == null) {
            // A null argument returns this same instance rather than prepending null.
            return this;
        }
        final int oldLength = payload.length;
        final Object[] newPayload = new Object[oldLength + 1];
        newPayload[0] = argCommand;
        if (oldLength > 0) {
            System.arraycopy(payload, 0, newPayload, 1, oldLength);
        }
        return new Command(runtimeName, commandType, newPayload);
    }

    public static Command createResponse(Object response, RuntimeName runtimeName) {
        // Because response is typed Object, a null response becomes the payload {null}, and an
        // Object[] response is used as the payload as it is.
        return new Command(runtimeName, CommandType.VALUE, response);
    }

    public static Command createReference(String guid, RuntimeName runtimeName) {
        return new Command(runtimeName, CommandType.REFERENCE, guid);
    }

    public static Command createArrayResponse(Object array, RuntimeName runtimeName) {
        return new Command(runtimeName, CommandType.ARRAY, array);
    }
}
