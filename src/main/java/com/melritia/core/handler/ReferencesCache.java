/*
 * Process-wide store mapping random UUID strings to objects handed out as references; the map is
 * static, so every instance and the static deleteReference share it.
 */
package com.melritia.core.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ReferencesCache {

    private static final Map<String, Object> REFERENCES_CACHE = new HashMap<>();

    private static ReferencesCache instance;


    private ReferencesCache() {

    }


    public static ReferencesCache getInstance() {
        if (instance == null) {
            instance = new ReferencesCache();
        }
        return instance;
    }


    public String cacheReference(Object reference) {
        String uuidString = UUID.randomUUID().toString();
        // A fresh random UUID makes a key collision, and so a skipped insert, practically
        // impossible.
        REFERENCES_CACHE.putIfAbsent(uuidString, reference);
        return uuidString;
    }

    public static boolean deleteReference(String uuidString)
    {
        Object result = REFERENCES_CACHE.remove(uuidString);
        return result != null;
    }

    public Object resolveReference(String uuidString) {
        return REFERENCES_CACHE.get(uuidString);
    }
}
