package com.melritia.utils.exceptions;

/**
 * Thrown by a handler whose command carries fewer arguments than it needs.
 */
public class MelritiaArgumentsMismatchException extends Exception {

    public MelritiaArgumentsMismatchException(String handlerName, int requiredArgumentsCount) {
        super(handlerName + " requires " + requiredArgumentsCount + " arguments");
    }
}
