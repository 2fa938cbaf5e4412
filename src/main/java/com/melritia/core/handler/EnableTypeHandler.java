/*
 * Enables types the same way, feeding each String payload element, or each entry of a String array
 * element, into the shared TypeCache singleton.
 */
package com.melritia.core.handler;

import com.melritia.core.typecache.TypeCache;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

public class EnableTypeHandler extends Handler {

    @Override
    public Object process(JvmCommand command) throws Exception {

        int requiredArgumentsCount = 1;

        // Needs at least one element; a payload holding only non-string values passes this check
        // yet caches nothing.
        if (command.getPayload().length < requiredArgumentsCount) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), requiredArgumentsCount);
        }

        TypeCache typeCache = TypeCache.getInstance();
        for (Object payload : command.getPayload()) {
            if (payload instanceof String) {
                typeCache.cacheType((String) payload);
            }
            if (payload instanceof String[]) {
                for (String typeToEnable : (String[]) payload) {
                    typeCache.cacheType(typeToEnable);
                }
            }
        }
        // Returns 0 whatever was cached.
        return 0;
    }
}
