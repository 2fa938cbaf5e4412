package com.melritia.sdk.internal;

/**
 * Contains methods for working with arrays
 */
public interface AbstractArrayContext {

    /**
     * In InvocationContext these only build commands, which are sent on execute.
     */
    InvocationContext getSize(Object... args);

    InvocationContext getRank(Object... args);

    InvocationContext getIndex(Object... args);

    InvocationContext setIndex(Object... args);
}
