/*
 * Passes the string in payload[0] to a fresh GeneratorHandler's analyze method and returns its
 * result.
 */
package com.melritia.core.handler;

import com.melritia.core.generator.handler.GeneratorHandler;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

public class GenerateLibraryHandler extends Handler {

    private final int requiredArgumentsCount = 1;
    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    Object process(JvmCommand command) throws Exception {

        // At least one payload element is required and extra ones are ignored; because
        // Handler.handleCommand skips nested-command resolution for GENERATE_LIB, payload[0] must
        // already be a String.
        if (command.getPayload().length < getRequiredArgumentsCount()) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());
        }

        GeneratorHandler generatorHandler = new GeneratorHandler();
        return generatorHandler.analyze((String) command.getPayload()[0]);
    }
}
