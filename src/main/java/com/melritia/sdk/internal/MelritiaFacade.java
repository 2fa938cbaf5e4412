package com.melritia.sdk.internal;

import com.melritia.core.interpreter.JvmInterpreter;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;

import java.util.Optional;

/**
 * The {@code MelritiaFacade} provides simplified access to library loading.
 *
 */
public class MelritiaFacade {

    /**
     * Loads a library into the given runtime.
     *
     * @param runtimeLib which runtime to load
     * @param libraryParameters parameters and paths for runtime.
     */
    @Deprecated()
    public static void loadLibrary(RuntimeLib runtimeLib, String[] libraryParameters) {
        // Each string becomes its own payload item, because the array is stored as the payload
        // directly.
        JvmCommand jvmCommand = new JvmCommand(runtimeLib,
                JvmCommandType.LOAD_LIBRARY, libraryParameters);
        JvmInterpreter interpreter = new JvmInterpreter();
        // The returned response is discarded, so an EXCEPTION response raises nothing here.
        interpreter.execute(jvmCommand, ConnectionType.IN_MEMORY, Optional.empty());
    }

}
