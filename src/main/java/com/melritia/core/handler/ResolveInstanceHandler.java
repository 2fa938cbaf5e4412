/*
 * Looks up the cached object for the UUID string in payload[0]; the payload must have exactly one
 * element.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

public class ResolveInstanceHandler extends Handler {

    private final int requiredArgumentsCount = 1;


    public int getRequiredArgumentsCount() {
        return requiredArgumentsCount;
    }

    @Override
    public Object process(JvmCommand command) throws Exception {
        if (getRequiredArgumentsCount() != command.getPayload().length) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());        }
        // An unknown UUID yields null, and a non-simple object returned at top level is cached
        // again by JvmHandler under a new UUID.
        return ReferencesCache.getInstance().resolveReference((String) command.getPayload()[0]);
    }
}
