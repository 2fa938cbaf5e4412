/*
 * Removes a cached object by the UUID string in payload[0]; the result is true only when that key
 * held a non-null entry.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;

public class DestructReferenceHandler extends Handler {

    private final int requiredArgumentsCount = 1;

    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    Object process(JvmCommand command) throws Exception {
        return ReferencesCache.deleteReference((String) command.getPayload()[0]);
    }
}
