/*
 * Holds one process-wide set of namespace strings, created eagerly and reached through
 * getInstance.
 */
package com.melritia.core.namespacecache;

import java.util.HashSet;
import java.util.Set;

/**
 * The namespaces that EnableNamespaceHandler has enabled.
 */
public class NamespaceCache {

    private static final NamespaceCache instance = new NamespaceCache();

    private final Set<String> namespaces = new HashSet<>();

    private NamespaceCache() {
    }

    public static NamespaceCache getInstance() {
        return instance;
    }

    /**
     * Adding a namespace that is already present leaves the set unchanged.
     */
    public void cacheNamespace(String namespace) {
        namespaces.add(namespace);
    }
}
