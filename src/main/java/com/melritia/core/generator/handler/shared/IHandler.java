/*
 * Contract for generator handlers: generateCommand maps analysed input to an intermediate value;
 * generateCode appends Java source for a value.
 */
package com.melritia.core.generator.handler.shared;

import com.melritia.core.generator.handler.Handlers;
import com.melritia.sdk.core.JvmCommand;

public interface IHandler {
    Object generateCommand(Object analyzedObject, JvmCommand parentCommand, Handlers handlers);
    void generateCode(StringBuilder existingStringBuilder, JvmCommand commonCommand, Object usedObject, Handlers handlers);
}
