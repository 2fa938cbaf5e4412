package com.melritia.sdk.internal;

/**
 * Defines Connection Type.
 */
public enum ConnectionType {
    /**
     * Receiver indexes values() with a message byte, so declaration order sets the wire values: 0
     * is IN_MEMORY and 1 is TCP.
     */
    IN_MEMORY,
    TCP
}
