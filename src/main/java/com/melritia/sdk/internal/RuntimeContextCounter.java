/*
 * Holds three public static maps that any class can read or change: InvocationContexts keyed by
 * runtime, an integer per runtime, and InvocationContexts keyed by runtime and TCP address.
 */
package com.melritia.sdk.internal;

import com.melritia.sdk.core.RuntimeLib;
import com.melritia.utils.Pair;
import com.melritia.utils.TcpConnectionData;

import java.util.HashMap;

public class RuntimeContextCounter {

    public static final HashMap<RuntimeLib, InvocationContext> CONTEXT_MAP = new HashMap<>();
    public static final HashMap<RuntimeLib, Integer> CONTEXT_COUNTER = new HashMap<>();

    public static final HashMap<Pair<RuntimeLib, TcpConnectionData>, InvocationContext> TCP_CONTEXT_MAP = new HashMap<>();

}
