package com.melritia.sdk.internal;

/**
 * In InvocationContext, each method returns a new context with an unexecuted command. Nothing runs
 * until execute.
 */
public interface AbstractStaticContext {

    /**
     * Creates an invocation context that invokes a static method.
     *
     * @param arguments the command arguments.
     */
    InvocationContext invokeStaticMethod(Object... arguments);

    /**
     * Creates an invocation context that gets a static field.
     *
     * @param arguments the command arguments.
     */
    InvocationContext getStaticField(Object... arguments);

    /**
     * Creates an invocation context that sets a static field.
     *
     * @param arguments the command arguments.
     */
    InvocationContext setStaticField(Object... arguments);

}
