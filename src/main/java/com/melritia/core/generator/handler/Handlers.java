/*
 * Registry that each Handlers instance fills in its constructor and that generators pass to one
 * another, so any handler can find another by key instead of creating it. GENERATOR_HANDLER maps a
 * command type to the handler that both builds and renders that command. SHARED_HANDLER maps a
 * SharedHandlerType to the handler for one piece of output, such as a name or a modifier list.
 * SHARED_BODY_HANDLER maps command types to body handlers. The maps are plain public HashMaps, so
 * a key with no entry makes get return null and the caller's next call on it fails.
 */
package com.melritia.core.generator.handler;

import com.melritia.core.generator.handler.shared.IHandler;
import com.melritia.core.generator.handler.shared.SharedArgumentNameHandler;
import com.melritia.core.generator.handler.shared.SharedClassInstanceHandler;
import com.melritia.core.generator.handler.shared.SharedClassNameHandler;
import com.melritia.core.generator.handler.shared.SharedMethodNameHandler;
import com.melritia.core.generator.handler.shared.SharedModifierHandler;
import com.melritia.core.generator.handler.shared.SharedReturnTypeHandler;
import com.melritia.core.generator.handler.shared.SharedTypeHandler;
import com.melritia.core.generator.handler.shared.body.SharedBodyHandler;
import com.melritia.core.generator.handler.shared.body.SharedCreateInstanceBodyHandler;
import com.melritia.core.generator.handler.shared.body.SharedGetInstanceFieldBodyHandler;
import com.melritia.core.generator.handler.shared.body.SharedGetStaticFieldBodyHandler;
import com.melritia.core.generator.handler.shared.body.SharedGetTypeBodyHandler;
import com.melritia.core.generator.handler.shared.body.SharedInvokeInstanceMethodBodyHandler;
import com.melritia.core.generator.handler.shared.body.SharedInvokeStaticMethodBodyHandler;
import com.melritia.core.generator.internal.SharedHandlerType;
import com.melritia.sdk.core.JvmCommandType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Class that holds all Maps with handlers
 */
public class Handlers {
    /**
     * Map that holds all generator handlers, keyed by command type
     */
    public Map<JvmCommandType, IHandler> GENERATOR_HANDLER = new HashMap<>();
    /**
     * Map that holds all shared handlers that add specific shares to code generation
     */
    public Map<SharedHandlerType, IHandler> SHARED_HANDLER = new HashMap<>();
    /**
     * Map that holds all body handlers, keyed by command type
     */
    public Map<JvmCommandType, IHandler> SHARED_BODY_HANDLER = new HashMap<>();
    /**
     * Linked list that holds classes to analyze
     */
    public LinkedList<Class<?>> typesToAnalyze = new LinkedList<>();

    /**
     * Each key below is put once; putting a second handler under the same key would replace the
     * first, since HashMap.put overwrites.
     */
    public Handlers() {
        // GET_TYPE is the entry point: its generator looks up the other five command types here
        // for each method, constructor and field it finds.
        GENERATOR_HANDLER.put(JvmCommandType.GET_TYPE, new GetTypeGeneratorHandler());
        GENERATOR_HANDLER.put(JvmCommandType.INVOKE_INSTANCE_METHOD, new InvokeInstanceMethodGeneratorHandler());
        GENERATOR_HANDLER.put(JvmCommandType.INVOKE_STATIC_METHOD, new InvokeStaticMethodGeneratorHandler());
        GENERATOR_HANDLER.put(JvmCommandType.GET_STATIC_FIELD, new GetStaticFieldGeneratorHandler());
        GENERATOR_HANDLER.put(JvmCommandType.CREATE_INSTANCE, new CreateInstanceGeneratorHandler());
        GENERATOR_HANDLER.put(JvmCommandType.GET_INSTANCE_FIELD, new GetInstanceFieldGeneratorHandler());

        // Shared handlers render single parts of a declaration; METHOD_BODY is used by the method
        // generators to write the body after the argument list.
        SHARED_HANDLER.put(SharedHandlerType.ARGUMENT_NAME, new SharedArgumentNameHandler());
        SHARED_HANDLER.put(SharedHandlerType.METHOD_BODY, new SharedBodyHandler());
        SHARED_HANDLER.put(SharedHandlerType.CLASS_NAME, new SharedClassNameHandler());
        SHARED_HANDLER.put(SharedHandlerType.METHOD_NAME, new SharedMethodNameHandler());
        SHARED_HANDLER.put(SharedHandlerType.MODIFIER, new SharedModifierHandler());
        SHARED_HANDLER.put(SharedHandlerType.TYPE, new SharedTypeHandler());
        SHARED_HANDLER.put(SharedHandlerType.CLAZZ_INSTANCE, new SharedClassInstanceHandler());
        SHARED_HANDLER.put(SharedHandlerType.RETURN_TYPE, new SharedReturnTypeHandler());

        // Body handlers are keyed by the same six command types as the generators above.
        SHARED_BODY_HANDLER.put(JvmCommandType.CREATE_INSTANCE, new SharedCreateInstanceBodyHandler());
        SHARED_BODY_HANDLER.put(JvmCommandType.GET_TYPE,new SharedGetTypeBodyHandler());
        SHARED_BODY_HANDLER.put(JvmCommandType.INVOKE_INSTANCE_METHOD, new SharedInvokeInstanceMethodBodyHandler());
        SHARED_BODY_HANDLER.put(JvmCommandType.INVOKE_STATIC_METHOD, new SharedInvokeStaticMethodBodyHandler());
        SHARED_BODY_HANDLER.put(JvmCommandType.GET_STATIC_FIELD, new SharedGetStaticFieldBodyHandler());
        SHARED_BODY_HANDLER.put(JvmCommandType.GET_INSTANCE_FIELD, new SharedGetInstanceFieldBodyHandler());
    }
}
