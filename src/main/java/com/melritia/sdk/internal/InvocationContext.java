/*
 * Builds chains of JvmCommand objects and runs them, one context per step. Each builder method
 * wraps its arguments in a new command, swaps any InvocationContext argument for that context's
 * command, prepends this context's command and returns a new, unexecuted context. execute sends
 * the command to an in-process JvmHandler when it targets Jvm and to JvmInterpreter otherwise,
 * hands EXCEPTION responses to ExceptionThrower, and yields a context holding the response.
 * execute(true) instead runs a cached optimized transmitter. getValue reads the result, and
 * finalize sends DESTRUCT_REFERENCE for an executed REFERENCE.
 */
package com.melritia.sdk.internal;

import com.melritia.core.generator.IOptimizedTransmitter;
import com.melritia.core.generator.TransmitterOptimizer;
import com.melritia.core.handler.JvmHandler;
import com.melritia.core.interpreter.JvmInterpreter;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.utils.TcpConnectionData;
import com.melritia.utils.exceptions.ExceptionThrower;

import java.util.Iterator;
import java.util.Optional;

public class InvocationContext implements AbstractInvocationContext, AbstractInstanceContext, AbstractStaticContext, AbstractArrayContext, Iterable<InvocationContext> {

    private final RuntimeLib runtimeLib;
    private final ConnectionType connectionType;
    private final JvmInterpreter interpreter;
    /**
     * Passed unchanged to every derived context and to the interpreter.
     */
    private Optional<TcpConnectionData> tcpAddress;
    private JvmCommand currentCommand;
    private JvmCommand responseCommand;
    /**
     * Set once a result has come back; finalize destructs only executed references.
     */
    private boolean isExecuted;
    /**
     * Filled only by execute(true); getValue prefers it over the payload.
     */
    private Object resultValue;
    private JvmHandler handler;

    public InvocationContext(RuntimeLib runtime, ConnectionType connectionType,
                             Optional<TcpConnectionData> tcpAddress, JvmCommand command) {
        this.runtimeLib = runtime;
        this.connectionType = connectionType;
        this.tcpAddress = tcpAddress;
        this.currentCommand = command;
        this.responseCommand = null;
        this.isExecuted = false;
        this.interpreter = new JvmInterpreter();
    }

    public InvocationContext(RuntimeLib runtime, ConnectionType connectionType,
                             Optional<TcpConnectionData> tcpAddress, JvmCommand command,
                             boolean isExecuted) {
        this.runtimeLib = runtime;
        this.connectionType = connectionType;
        this.tcpAddress = tcpAddress;
        this.currentCommand = command;
        this.responseCommand = null;
        this.isExecuted = isExecuted;
        this.interpreter = new JvmInterpreter();
    }

    /**
     * When the context is collected, an executed REFERENCE is turned into DESTRUCT_REFERENCE with
     * the same payload and run. The returned context is dropped, and an EXCEPTION response would
     * throw inside finalize.
     */
    @Override
    protected void finalize() {
        if (currentCommand.getCommandType() == JvmCommandType.REFERENCE && isExecuted) {
            currentCommand = new JvmCommand(this.runtimeLib, JvmCommandType.DESTRUCT_REFERENCE, currentCommand.getPayload());
            execute();
        }
    }

    /**
     * The cache key is JvmCommand.hashCode, which covers only the runtime, the type and the first
     * one or two payload items. Calls that differ only in later arguments therefore share one
     * optimized class, and a type with no hashable payload throws RuntimeException. The whole
     * payload goes to that class, and this same context is returned.
     */
    public InvocationContext execute(boolean toOptimize) {
        if (toOptimize) {
            Integer commandHashCode = currentCommand.hashCode();
            // The optimized class is generated once per key, in a static map shared by all
            // contexts.
            if (!IOptimizedTransmitter.optimizedClasses.containsKey(commandHashCode)) {
                TransmitterOptimizer.optimize(currentCommand, new JvmHandler(), interpreter, connectionType, tcpAddress);
            }
            resultValue = ((IOptimizedTransmitter) IOptimizedTransmitter.optimizedClasses.get(commandHashCode)).execute(currentCommand.getPayload());
            isExecuted = true;
            return this;
        } else {
            return this.execute();
        }
    }

    public InvocationContext execute() {
        // A Jvm target is handled in this process by a fresh JvmHandler; other runtimes go through
        // the interpreter with the stored connection type and TCP address.
        if (RuntimeLib.Jvm == currentCommand.getTargetRuntime()) {
            handler = new JvmHandler();
            responseCommand = handler.handleCommand(currentCommand);
        } else {
            responseCommand = interpreter.execute(currentCommand, connectionType, tcpAddress);
        }
        if (responseCommand.getCommandType() == JvmCommandType.EXCEPTION) {
            ExceptionThrower.throwException(responseCommand);
        }
        // A CREATE_INSTANCE response becomes this context's command, so
        // createInstance(...).execute() returns the same object, now executed. Any other response
        // goes into a new executed context, and this one keeps its command.
        if (responseCommand.getCommandType() == JvmCommandType.CREATE_INSTANCE) {
            currentCommand = responseCommand;
            isExecuted = true;
            return this;
        } else {
            return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, this.responseCommand, true);
        }
    }

    /**
     * For a context holding command C, invokeStaticMethod("m", 1) builds INVOKE_STATIC_METHOD with
     * payload [C, "m", 1] and leaves execution to the caller.
     */
    public InvocationContext invokeStaticMethod(Object... arguments) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.INVOKE_STATIC_METHOD, arguments);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));

    }

    public InvocationContext getInstanceField(Object... arguments) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.GET_INSTANCE_FIELD, arguments);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    public InvocationContext invokeInstanceMethod(Object... arguments) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.INVOKE_INSTANCE_METHOD, arguments);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    public InvocationContext createInstance(Object... arguments) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.CREATE_INSTANCE, arguments);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }


    public InvocationContext getStaticField(Object... args) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.GET_STATIC_FIELD, args);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    public InvocationContext setStaticField(Object... args) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.SET_STATIC_FIELD, args);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    /**
     * The array methods build ARRAY_GET_SIZE, ARRAY_GET_RANK, ARRAY_GET_ITEM and ARRAY_SET_ITEM
     * commands the same way, with the array's command first.
     */
    public InvocationContext getSize(Object... args) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.ARRAY_GET_SIZE, args);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    public InvocationContext getRank(Object... args) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.ARRAY_GET_RANK, args);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    public InvocationContext getIndex(Object... args) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.ARRAY_GET_ITEM, args);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    public InvocationContext setIndex(Object... args) {
        JvmCommand localCommand = new JvmCommand(this.runtimeLib, JvmCommandType.ARRAY_SET_ITEM, args);
        return new InvocationContext(this.runtimeLib, this.connectionType, this.tcpAddress, buildCommand(localCommand));
    }

    @Override
    public Iterator<InvocationContext> iterator() {
        return new InvocationContextIterator(this);
    }

    /**
     * After execute(), the returned context holds the response, so a RESPONSE with payload [42]
     * gives 42.
     */
    public Object getValue() {
        // Returns the result that execute(true) kept, else the first payload item, and throws
        // ArrayIndexOutOfBoundsException on an empty payload.
        return resultValue != null ? resultValue : currentCommand.getPayload()[0];
    }

    /**
     * The replacement writes into cmd's payload, which is the caller's arguments array itself, so
     * an explicitly passed Object[] is changed as well. With a null current command, cmd is
     * returned as built.
     */
    private JvmCommand buildCommand(JvmCommand cmd) {
        for (int i = 0; i < cmd.getPayload().length; i++) {
            if (cmd.getPayload()[i] instanceof InvocationContext) {
                cmd.setPayload(((InvocationContext) cmd.getPayload()[i]).currentCommand, i);
            }
        }
        return currentCommand == null ? cmd : cmd.appendArgument(currentCommand);
    }

    /**
     * Before execution this is the built chain; in a context returned by execute() it is the
     * response.
     */
    public JvmCommand getCommand() {
        return currentCommand;
    }
}
