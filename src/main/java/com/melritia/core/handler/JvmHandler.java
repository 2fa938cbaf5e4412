/*
 * Dispatches a JvmCommand to the Handler registered for its type and turns the outcome into a
 * reply command. Plain values (primitives, strings, boxed numbers and arrays of them) come back
 * inline via createResponse. Command results of type GENERATE_LIB, EXCEPTION or RESPONSE are
 * passed through unchanged. Any other object is stored in ReferencesCache and returned as a
 * reference holding its UUID. Exceptions thrown by a handler become commands through
 * ExceptionSerializer instead of propagating.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.utils.exceptions.ExceptionSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class JvmHandler {


    /**
     * Only the keys of this map are ever read, as a set for array element checks; String is
     * included so string arrays count as simple.
     */
    private static final Map<Class<?>, Class<?>> primitiveWrapperMap = new HashMap<>();

    static {
        primitiveWrapperMap.put(Boolean.class, boolean.class);
        primitiveWrapperMap.put(Byte.class, byte.class);
        primitiveWrapperMap.put(Character.class, char.class);
        primitiveWrapperMap.put(Short.class, short.class);
        primitiveWrapperMap.put(Integer.class, int.class);
        primitiveWrapperMap.put(Long.class, long.class);
        primitiveWrapperMap.put(Double.class, double.class);
        primitiveWrapperMap.put(Float.class, float.class);
        primitiveWrapperMap.put(Void.class, void.class);
        primitiveWrapperMap.put(String.class, String.class);
    }


    /**
     * One handler instance per command type, built for each JvmHandler; the static map in Handler
     * holds its own set.
     */
    Map<JvmCommandType, Handler> HANDLERS = new HashMap<>();

    public JvmHandler() {
        HANDLERS.put(JvmCommandType.LOAD_LIBRARY, new LoadLibraryHandler());
        HANDLERS.put(JvmCommandType.INVOKE_STATIC_METHOD, new InvokeStaticMethodHandler());
        HANDLERS.put(JvmCommandType.GET_STATIC_FIELD, new GetStaticFieldHandler());
        HANDLERS.put(JvmCommandType.SET_STATIC_FIELD, new SetStaticFieldHandler());
        HANDLERS.put(JvmCommandType.CREATE_INSTANCE, new CreateInstanceHandler());
        HANDLERS.put(JvmCommandType.GET_TYPE, new GetTypeHandler());
        HANDLERS.put(JvmCommandType.REFERENCE, new ResolveInstanceHandler());
        HANDLERS.put(JvmCommandType.INVOKE_INSTANCE_METHOD, new InvokeInstanceMethodHandler());
        HANDLERS.put(JvmCommandType.CAST, new CastingHandler());
        HANDLERS.put(JvmCommandType.OPTIMIZE, new OptimizeHandler());
        HANDLERS.put(JvmCommandType.GENERATE_LIB, new GenerateLibraryHandler());
        HANDLERS.put(JvmCommandType.GET_INSTANCE_FIELD, new GetInstanceFieldHandler());
        HANDLERS.put(JvmCommandType.DESTRUCT_REFERENCE, new DestructReferenceHandler());
        HANDLERS.put(JvmCommandType.ARRAY_GET_ITEM, new ArrayGetItemHandler());
        HANDLERS.put(JvmCommandType.ARRAY_GET_SIZE, new ArrayGetSizeHandler());
        HANDLERS.put(JvmCommandType.ARRAY_GET_RANK, new ArrayGetRankHandler());
        HANDLERS.put(JvmCommandType.ARRAY_SET_ITEM, new ArraySetItemHandler());


    }

    private static boolean testIfArrayContainsOnlyPrimitives(Object[] arr) {
        for (Object el : arr) {
            // A single null or non-wrapper element makes the whole array non-simple, e.g. {1, "a"}
            // is simple but {1, null} is not.
            if (el == null || !isPrimitiveOrWrapper(el.getClass())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPrimitiveOrWrapper(Class<?> type) {
        if (type == null) return false;
        return type.isPrimitive() || isPrimitiveWrapper(type);
    }

    private static boolean isPrimitiveWrapper(Class<?> type) {
        return primitiveWrapperMap.containsKey(type);
    }



    public JvmCommand handleCommand(JvmCommand jvmCommand) {
        // The orElse value is built eagerly on every call but used only when no handler is
        // registered for the type; it is a RESPONSE, so it is returned as-is below.
        Object result = Optional.ofNullable(HANDLERS.get(jvmCommand.getCommandType())).
                map(handler -> {
                    try {
                        return handler.handleCommand(jvmCommand);
                    } catch (Exception e) {
                        // A wrapped exception is reported by its direct cause; only one level is
                        // unwrapped.
                        if (e.getCause() != null) {
                            return ExceptionSerializer.serializeException(e.getCause(), jvmCommand);
                        } else {
                            return ExceptionSerializer.serializeException(e, jvmCommand);
                        }
                    }
                }).orElse(new JvmCommand(jvmCommand.getTargetRuntime(), JvmCommandType.RESPONSE, new String[]{"Empty Response"}));
        if (isResponseSimpleType(result)) {
            return jvmCommand.createResponse(result);
        } else {
            // These command types are already complete replies, e.g. a serialized exception from
            // the catch above, so they must not be wrapped or cached.
            if (isCommandGenerateLibType(result) || isCommandExceptionType(result) || isCommandResponseType(result)) {
                return (JvmCommand) result;
            } else {
                // Each non-simple result gets a fresh UUID, so returning the same object twice
                // creates two cache entries.
                ReferencesCache cache = ReferencesCache.getInstance();
                String uuid = cache.cacheReference(result);
                return jvmCommand.createReference(uuid);
            }
        }
    }

    private boolean isCommandGenerateLibType(Object result) {
        if (result.getClass() == JvmCommand.class) {
            return (((JvmCommand) result).getCommandType().equals(JvmCommandType.GENERATE_LIB));
        }
        return false;
    }

    private boolean isCommandExceptionType(Object result) {
        if (result.getClass() == JvmCommand.class) {
            return (((JvmCommand) result).getCommandType().equals(JvmCommandType.EXCEPTION));
        }
        return false;
    }

    private boolean isCommandResponseType(Object result) {
        if (result.getClass() == JvmCommand.class) {
            return (((JvmCommand) result).getCommandType().equals(JvmCommandType.RESPONSE));
        }
        return false;
    }

    private boolean isResponseSimpleType(Object result) {
        Class<?> resultClass = result.getClass();
        if (result.getClass().isArray()) {
            // Primitive arrays such as int[] are never Object[] and so always count as simple;
            // Object[] arrays are checked element by element.
            return !(result instanceof Object[]) || testIfArrayContainsOnlyPrimitives((Object[]) result);
        } else {
            return resultClass.isPrimitive() || resultClass == String.class || resultClass == Long.class || resultClass == Integer.class || resultClass == Boolean.class
                    || resultClass == Byte.class || resultClass == Float.class || resultClass == Double.class || resultClass == Character.class;
        }
    }


}
