/*
 * Holds one process-wide set of type names, created eagerly and reached through getInstance.
 */
package com.melritia.core.typecache;

import java.util.HashSet;
import java.util.Set;

/**
 * The types that EnableTypeHandler has enabled.
 */
public class TypeCache {

    private static final TypeCache instance = new TypeCache();

    private final Set<String> types = new HashSet<>();

    private TypeCache() {
    }

    public static TypeCache getInstance() {
        return instance;
    }

    /**
     * A type name already present is not added twice.
     */
    public void cacheType(String type) {
        types.add(type);
    }
}
