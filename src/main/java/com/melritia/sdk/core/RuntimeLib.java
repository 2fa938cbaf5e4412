/*
 * Order matters: JvmTransmitter sends Jvm's ordinal to native code as a byte.
 */
package com.melritia.sdk.core;

/**
 * Defines runtime type
 *
 */
public enum RuntimeLib {
    Clr,
    Go,
    Jvm,
    Netcore,
    Perl,
    Python,
    Ruby,
    Nodejs,
    NONE,
}
