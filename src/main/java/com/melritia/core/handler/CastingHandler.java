/*
 * Casts payload[0] to the Class in payload[1] with Class.cast, which lets null through and throws
 * ClassCastException on a mismatch.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;

public class CastingHandler extends Handler {

    @Override
    Object process(JvmCommand command) throws Exception {
        Object value = command.getPayload()[0];
        Class<?> targetClass = (Class<?>) command.getPayload()[1];
        return targetClass.cast(value);
    }
}
