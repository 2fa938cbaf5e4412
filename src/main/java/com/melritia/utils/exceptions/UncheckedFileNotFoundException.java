package com.melritia.utils.exceptions;

/**
 * A FileNotFoundException of the called runtime, thrown unchecked by ExceptionThrower.
 */
public class UncheckedFileNotFoundException extends RuntimeException {

    public UncheckedFileNotFoundException(String message) {
        super(message);
    }
}
