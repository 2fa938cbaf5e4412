package com.melritia.sdk.internal;

import com.melritia.sdk.core.JvmCommand;

/**
 * Provides the abstract method for executing commands in a runtime.
 *
 */
public interface AbstractRuntimeContext {

    /**
     * Executes the provided command.
     *
     * @param jvmCommand the command to execute.
     */
    void execute(JvmCommand jvmCommand);
}
