package com.melritia.core.handler;

import com.melritia.core.typecache.TypeCache;
import com.melritia.utils.Command;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

public class EnableTypeHandler extends AbstractHandler {

    @Override
    public Object process(Command command) throws Exception {

        int requiredArgumentsCount = 1;

        if (command.getPayload().length < requiredArgumentsCount) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), requiredArgumentsCount);
        }

        TypeCache typeCache = TypeCache.getInstance();
        for (Object payload : command.getPayload()) {
            if (payload instanceof String) {
                typeCache.cacheType((String) payload);
            }
            if (payload instanceof String[]) {
                for (String namespaceToEnable : (String[]) payload) {
                    typeCache.cacheType(namespaceToEnable);
                }
            }
        }
        return 0;
    }
}
