package com.melritia.sdk.internal;

/**
 * The {@code AbstractInvocationContext} interface provides the method
 * for executing an invocation.
 */
public interface AbstractInvocationContext {

    /**
     * Executes the current command.
     *
     * @return invocation context holding the result.
     */
    InvocationContext execute();

}
