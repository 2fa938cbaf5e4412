package com.melritia.utils.exceptions;

/**
 * An IOException of the called runtime, thrown unchecked by ExceptionThrower.
 */
public class UncheckedIOException extends RuntimeException {

    public UncheckedIOException(String message) {
        super(message);
    }
}
