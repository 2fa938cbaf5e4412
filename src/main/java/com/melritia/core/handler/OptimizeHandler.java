/*
 * Always throws UnsupportedOperationException; JvmHandler serializes it into an exception reply
 * because it has no cause.
 */
package com.melritia.core.handler;

import com.melritia.sdk.core.JvmCommand;

public class OptimizeHandler extends Handler {

    @Override
    Object process(JvmCommand command) {
            throw new UnsupportedOperationException("Optimize method is not available for JVM");
    }


}
