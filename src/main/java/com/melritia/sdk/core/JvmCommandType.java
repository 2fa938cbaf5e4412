/*
 * Lists the command kinds a JvmCommand can carry; JvmCommand.hashCode handles only some of them,
 * such as LOAD_LIBRARY and GET_TYPE, and throws for the rest.
 */
package com.melritia.sdk.core;

/**
 * Enumeration of all possible command types.
 */
 public enum  JvmCommandType {
    RESPONSE,
    LOAD_LIBRARY,
    INVOKE_STATIC_METHOD,
    GET_STATIC_FIELD,
    SET_STATIC_FIELD,
    CREATE_INSTANCE,
    GET_TYPE,
    REFERENCE,
    GET_MODULE,
    INVOKE_INSTANCE_METHOD,
    EXCEPTION,
    HEART_BEAT,
    CAST,
    GET_INSTANCE_FIELD,
    OPTIMIZE,
    GENERATE_LIB,
    INVOKE_GLOBAL_METHOD,
    DESTRUCT_REFERENCE,
    ARRAY_REFERENCE,
    ARRAY_GET_ITEM,
    ARRAY_GET_SIZE,
    ARRAY_GET_RANK,
    ARRAY_SET_ITEM,
}
