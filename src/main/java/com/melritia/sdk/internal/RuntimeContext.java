/*
 * Builds commands for one target runtime and either runs them at once or wraps them in an
 * InvocationContext to run later. getInstance keeps one context per runtime for in-memory use and
 * one per runtime and TCP address, and clears the pending command of a reused context. getType and
 * invokeGlobalMethod only build a command, while loadLibrary and generateLibrary run theirs
 * through execute. execute sends JVM-targeted commands to the local handler and all others to the
 * interpreter, then keeps the answer in responseCommand.
 */
package com.melritia.sdk.internal;

import com.melritia.core.generator.handler.GeneratorHandler;
import com.melritia.core.handler.JvmHandler;
import com.melritia.core.interpreter.JvmInterpreter;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.utils.Pair;
import com.melritia.utils.TcpConnectionData;
import com.melritia.utils.exceptions.ExceptionThrower;

import java.util.HashMap;
import java.util.Optional;

/**
 * Contexts are cached in static maps and reused: one per runtime for in-memory use, one per
 * runtime and address for TCP.
 */
public class RuntimeContext implements AbstractTypeContext, AbstractModuleContext, AbstractRuntimeContext {

    private final RuntimeLib runtimeLib;
    private final ConnectionType connectionType;
    private final Optional<TcpConnectionData> tcpAddress;
    private final JvmHandler handler = new JvmHandler();
    private final JvmInterpreter interpreter = new JvmInterpreter();
    private static final HashMap<RuntimeLib, RuntimeContext> memoryRuntimeContexts = new HashMap<>();
    private static final HashMap<Pair<RuntimeLib, TcpConnectionData>, RuntimeContext> networkRuntimeContexts = new HashMap<>();
    /**
     * When set, buildCommand appends this command as an argument to the next command it builds;
     * getInstance and execute reset it to null.
     */
    private JvmCommand currentCommand;
    /**
     * Holds the answer from the last execute call; generateLibrary reads it right after executing.
     */
    private JvmCommand responseCommand;
    private final GeneratorHandler generatorHandler = new GeneratorHandler();

    public static RuntimeContext getInstance(RuntimeLib runtimeLib, ConnectionType connectionType,
                                             Optional<TcpConnectionData> tcpAddress) {

        // With TCP but an absent address, this test fails and the context is cached in the
        // in-memory map under the runtime alone.
        if (ConnectionType.TCP.equals(connectionType) && tcpAddress.isPresent()) {
            Pair<RuntimeLib, TcpConnectionData> key = new Pair<>(runtimeLib, tcpAddress.get());
            if (networkRuntimeContexts.containsKey(key)) {
                RuntimeContext runtimeCtx = networkRuntimeContexts.get(key);
                // Clearing the pending command stops a reused context from appending a command
                // left over from an earlier use.
                runtimeCtx.currentCommand = null;
                return runtimeCtx;
            }
            RuntimeContext currentContext = new RuntimeContext(runtimeLib, connectionType, tcpAddress);
            networkRuntimeContexts.put(key, currentContext);
            return currentContext;
        }

        if (memoryRuntimeContexts.containsKey(runtimeLib)) {
            RuntimeContext runtimeCtx = memoryRuntimeContexts.get(runtimeLib);
            runtimeCtx.currentCommand = null;
            return runtimeCtx;
        }
        RuntimeContext currentContext = new RuntimeContext(runtimeLib, connectionType, tcpAddress);
        memoryRuntimeContexts.put(runtimeLib, currentContext);
        return currentContext;
    }

    private RuntimeContext(RuntimeLib runtimeLib, ConnectionType connectionType, Optional<TcpConnectionData> tcpAddress) {
        this.runtimeLib = runtimeLib;
        this.connectionType = connectionType;
        this.tcpAddress = tcpAddress;
        // Only non-JVM runtimes need binaries unpacked from the jar, and this runs only when a
        // cache key gets its first context.
        if (RuntimeLib.Jvm != runtimeLib) {
            BinariesUnloader.extractBinariesFromJar(runtimeLib);
        }
    }

    @Override
    public void execute(JvmCommand immediateCommand) {
        if (RuntimeLib.Jvm == immediateCommand.getTargetRuntime()) {
            responseCommand = handler.handleCommand(immediateCommand);
        } else {
            responseCommand = this.interpreter.execute(immediateCommand, this.connectionType, this.tcpAddress);
        }
        currentCommand = null;
        // An EXCEPTION answer is thrown as the caller's exception, so no caller goes on with it.
        if (responseCommand.getCommandType() == JvmCommandType.EXCEPTION) {
            ExceptionThrower.throwException(responseCommand);
        }
    }

    @Override
    public InvocationContext getType(Object... args) {
        // The command is only built here; the returned InvocationContext carries it and its
        // connection settings for a later call.
        JvmCommand localCommand = new JvmCommand(runtimeLib, JvmCommandType.GET_TYPE, args);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    @Override
    public RuntimeContext loadLibrary(Object... args) {
        JvmCommand localCommand = new JvmCommand(runtimeLib, JvmCommandType.LOAD_LIBRARY, args);
        buildCommand(localCommand);
        execute(localCommand);
        return this;
    }

    public InvocationContext invokeGlobalMethod(Object... args) {
        JvmCommand command = new JvmCommand(runtimeLib, JvmCommandType.INVOKE_GLOBAL_METHOD, args);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(command));
    }

    public RuntimeContext generateLibrary(Object... args) {
        JvmCommand generateLibraryCommand = new JvmCommand(runtimeLib, JvmCommandType.GENERATE_LIB, args);
        execute(generateLibraryCommand);
        // The generator uses the answer that execute just stored and writes under the process
        // working directory.
        generatorHandler.generate(responseCommand, System.getProperty("user.dir"));
        return this;
    }

    /**
     * With no pending command the given command is returned as is; otherwise the pending one is
     * appended as its last argument.
     */
    private JvmCommand buildCommand(JvmCommand cmd) {
        return currentCommand == null ? cmd : cmd.appendArgument(currentCommand);
    }

}
