package com.melritia.utils;

/**
 * This enum represents type of operation
 */
public enum CommandType {

    /**
     * Tells Interpreter that value has been returned
     * the value should be placed in payload array as
     * first value
     */
    VALUE,

    /**
     * Tells Interpreter to load shared library and
     * to create references to all defined methods
     * the path to binary is expected to be in
     * string payload array as first value
     */
    LOAD_LIBRARY,

    /**
     * Tells Interpreter to execute static method
     * located in library loaded previously through
     * LOAD_LIBRARY first value of payload
     * contains guid to library second member contains
     * method members are expected to follow
     */
    INVOKE_STATIC_METHOD,

    /**
     * Tells Interpreter to read value of the static field
     * Guid pointing to the library that contains
     * the field is expected as first value
     * next value should be the name of the field
     */
    GET_STATIC_FIELD,
    /**
     * Command.hashCode hashes the first two payload elements for this type, so its commands need
     * at least two.
     */
    SET_STATIC_FIELD,

    /**
     * Tells Interpreter to create instance of a class
     * Guid pointing to the library containing
     * class should be expected as first value
     * Name of the class is expected to be present
     * at second position
     */
    CREATE_INSTANCE,
    /**
     * Command.hashCode hashes only the first payload element here, so commands differing only in
     * later elements share a hash.
     */
    GET_TYPE,

    /**
     * Describes return type of operation that resulted
     * in a new instances of an object the instance is
     * pointed by a guid and should be present
     * at first position of payload array
     */
    REFERENCE,
    /**
     * Hashed like SET_STATIC_FIELD, over the first two payload elements.
     */
    GET_MODULE,

    /**
     * Instructs interpreter to set of interact with
     * an object pointed by guid from first position of payload
     * name od method to call is expected to be located
     * at second position
     * all the parameters are expected to follow
     */
    INVOKE_INSTANCE_METHOD,

    /**
     * Tells Interpreter that exception has been thrown
     * the exception should be located as first text
     * member of payload array
     */
    EXCEPTION,

    /**
     * Heartbeat command
     */
    HEART_BEAT,

    /**
     * Cast top class to another type
     * ClassName is expected to be
     */
    CAST,

    /**
     * Tells interpreter to read value of an instance field
     * Guid pointing to instance that holds
     * the field is expected as first value
     * next value should be the name of the field
     */
    GET_INSTANCE_FIELD,

    /**
     * Optimize command
     */
    OPTIMIZE,

    /**
     * GenerateLib command
     */
    GENERATE_LIB,

    //          ** Language specific **

    /**
     * Tells Interpreter to execute global function
     * located in library loaded previously through
     * LOAD_LIBRARY first value of payload
     * contains guid to library second member contains
     * method members are expected to follow
     */
    INVOKE_GLOBAL_FUNCTION,

    /**
     * Instructs interpreter to remove a Reference pointer
     * to a value from a storage
     * Guid pointing to the destructed value is expected as first arg
     */
    DESTRUCT_REFERENCE,


    //          ** ARRAYS **

    /**
     * Tells Interpreter that the object behind a given guid
     * is an array. The object is an array reference
     */
    ARRAY_REFERENCE,

    /**
     * Tells interpreter to get value at index
     * first arg is an guid of the array reference
     * second arg is an index (int64)
     */
    ARRAY_GET_ITEM,

    /**
     * Tells interpreter to get a size in a given
     * array dimension
     * first arg is the array reference guid
     * second arg is the index (int64)
     */
    ARRAY_GET_SIZE,

    /**
     * Tells interpreter to get the rank of the arrays
     */
    ARRAY_GET_RANK,

    /**
     * Tells interpreter to set a new value
     * at a specified array position
     * first arg is the array reference guid
     * second arg is the index (int64)
     * third arg is the value object
     */
    ARRAY_SET_ITEM,

    /**
     * A simple CLR array merely marshalled over connection
     */
    ARRAY,

    /**
     * Returns previously loaded CLR array to the client
     */
    RETRIEVE_ARRAY,

    /**
     * Like every constant from EXCEPTION on, this one has no case in Command.getHashablePayload,
     * so hashing its commands throws.
     */
    SET_INSTANCE_FIELD,

    INVOKE_GENERIC_STATIC_METHOD,

    INVOKE_GENERIC_METHOD,

    GET_ENUM_ITEM,
    GET_ENUM_NAME,
    GET_ENUM_VALUE,

    AS_REF,
    AS_OUT,
    GET_REF_VALUE,

    ENABLE_NAMESPACE,
    ENABLE_TYPE,

    CREATE_NULL,

    GET_STATIC_METHOD_AS_DELEGATE,
    GET_INSTANCE_METHOD_AS_DELEGATE,
    PASS_DELEGATE,
    /**
     * DynamicMethodFactory builds this payload with the delegate guid first, then each argument of
     * the generated method in order.
     */
    INVOKE_DELEGATE,
    CONVERT_TYPE,

    ADD_EVENT_LISTENER,

    PLUGIN_WRAPPER,

    GET_ASYNC_OPERATION_RESULT,

    AS_KWARGS,

    GET_RESULT_TYPE,

    GET_GLOBAL_FIELD,

    REGISTER_FOR_UPDATE,
    VALUE_FOR_UPDATE
}
