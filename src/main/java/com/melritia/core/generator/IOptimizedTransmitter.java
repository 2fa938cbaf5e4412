package com.melritia.core.generator;

import java.util.HashMap;
import java.util.Map;

/**
 * Implemented by the JvmOptimizedTransmitter that GeneratorHandler writes. The instances are kept
 * in optimizedClasses under the hash code of the command they run.
 */
public interface IOptimizedTransmitter {

    Map<Integer, Object> optimizedClasses = new HashMap<>();

    Object execute(Object[] arguments);
}
