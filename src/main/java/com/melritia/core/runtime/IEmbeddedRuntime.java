package com.melritia.core.runtime;

import com.melritia.sdk.core.RuntimeLib;

import java.io.IOException;

/**
 * Provides interface for gathering runtime binary files.
 *
 */
public interface IEmbeddedRuntime {

    /**
     * Returns the version number of the runtime.
     *
     * @return the version number of the runtime.
     */
    int getRuntimeVersion();

    /**
     * Returns the type of the runtime library.
     *
     * @return the type of the runtime library.
     */
    RuntimeLib getRuntimeLib();

    /**
     * Returns the runtime bytes.
     *
     * @return the runtime bytes.
     * @throws IOException throws an {@code IOException} when the action fails.
     */
    byte[] getRuntimeBytes() throws IOException;
}
