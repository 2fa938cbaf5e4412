package com.melritia.core.generator.internal;

/**
 * Keys of the shared handlers that Handlers registers and the generator handlers look up.
 */
public enum SharedHandlerType {
    ARGUMENT_NAME,
    METHOD_BODY,
    CLASS_NAME,
    METHOD_NAME,
    MODIFIER,
    TYPE,
    CLAZZ_INSTANCE,
    RETURN_TYPE
}
