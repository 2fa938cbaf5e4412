package com.melritia.sdk.internal;

/**
 * In InvocationContext, each method returns a new context holding an unexecuted command. Nothing
 * runs until execute.
 */
public interface AbstractInstanceContext {

    /**
     * Creates an invocation context that gets an instance field.
     *
     * @param arguments the command arguments.
     */
    InvocationContext getInstanceField(Object... arguments);

    /**
     * Creates an invocation context that invokes an instance method.
     *
     * @param arguments the command arguments.
     */
    InvocationContext invokeInstanceMethod(Object... arguments);

    /**
     * Creates an invocation context that creates an instance.
     *
     * @param arguments the command arguments.
     */
    InvocationContext createInstance(Object... arguments);

}
