package com.melritia.sdk.internal;

/**
 * The {@code AbstractTypeContext} interface provides access to types.
 *
 */
public interface AbstractTypeContext {

    /**
     * Creates an invocation context that gets a type.
     *
     * @param arguments the command arguments.
     */
    InvocationContext getType(Object... arguments);
}
