/*
 * Enables namespaces by adding each name from a command's payload to the shared NamespaceCache
 * singleton; each payload element may be a single String or a String array, and elements of any
 * other type are skipped.
 */
package com.melritia.core.handler;

import com.melritia.core.namespacecache.NamespaceCache;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

public class EnableNamespaceHandler extends Handler {

    @Override
    public Object process(JvmCommand command) throws Exception {

        int requiredArgumentsCount = 1;

        // An empty payload throws, reporting this class name and the required count of one.
        if (command.getPayload().length < requiredArgumentsCount) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), requiredArgumentsCount);
        }

        NamespaceCache namespaceCache = NamespaceCache.getInstance();
        for (Object payload : command.getPayload()) {
            if (payload instanceof String) {
                namespaceCache.cacheNamespace((String) payload);
            }
            if (payload instanceof String[]) {
                for (String namespaceToEnable : (String[]) payload) {
                    namespaceCache.cacheNamespace(namespaceToEnable);
                }
            }
        }
        // Returns 0 whatever was cached.
        return 0;
    }
}
