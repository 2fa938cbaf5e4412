package com.melritia.sdk.core;

/**
 * Enumeration of all possible Exception types
 */
public enum ExceptionType {
    /**
     * Basic Exception type.
     */
    EXCEPTION,

    /**
     * Indicates that an I/O error has occurred.
     */
    IO_EXCEPTION,

    /**
     * Signals that an attempt to open the file denoted by a specified pathname has failed.
     */
    FILE_NOT_FOUND_EXCEPTION,

    /**
     * Exception that can be thrown during the normal operation of the JVM.
     */
    RUNTIME_EXCEPTION,

    /**
     * Arithmetic condition such as dividing by zero has occurred.
     */
    ARITHMETIC_EXCEPTION,

    /**
     * Thrown to indicate that a method has been passed an illegal or inappropriate argument.
     */
    ILLEGAL_ARGUMENT_EXCEPTION,

    /**
     * Thrown to indicate that an array has been accessed with an illegal index.
     */
    INDEX_OUT_OF_BOUNDS_EXCEPTION,

    /**
     * Thrown when an application attempts to use null in a case where an object is required.
     */
    NULL_POINTER_EXCEPTION
}
