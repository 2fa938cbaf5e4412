package com.melritia.sdk.internal;

/**
 * loadLibrary returns a RuntimeContext, not an InvocationContext.
 */
public interface AbstractModuleContext {

    /**
     * Loads a library into the runtime.
     *
     * @param libraryParameters parameters of the library to load.
     */
    RuntimeContext loadLibrary(Object... libraryParameters );

}
