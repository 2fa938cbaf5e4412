package com.melritia.utils;

/**
 * This is distinct from com.melritia.sdk.internal.ConnectionType, which names its constant
 * IN_MEMORY.
 */
public enum ConnectionType {
    INMEMORY, TCP
}
