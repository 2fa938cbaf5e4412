/*
 * Hands out RuntimeContext instances for each supported runtime, all using the connection type and
 * optional TCP address fixed when the factory is built. Each runtime method passes those two
 * values with its RuntimeLib to RuntimeContext.getInstance, so calls with equal values get the
 * same cached context. setEmbeddedRuntime first deploys a runtime supplied as bytes and registers
 * it, then returns its context the same way.
 */
package com.melritia.sdk.internal;

import com.melritia.core.runtime.IEmbeddedRuntime;
import com.melritia.core.transmitter.JvmTransmitter;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.utils.TcpConnectionData;

import java.io.IOException;
import java.util.Optional;

public class RuntimeFactory implements AbstractRuntimeFactory {

    private final ConnectionType connectionType;
    private final Optional<TcpConnectionData> tcpAddress;

    public RuntimeFactory(ConnectionType connectionType, Optional<TcpConnectionData> tcpAddress) {
        this.connectionType = connectionType;
        this.tcpAddress = tcpAddress;
    }

    /**
     * The address is empty, so even with TCP getInstance files the context under the runtime
     * alone.
     */
    public RuntimeFactory(ConnectionType connectionType) {
        this.connectionType = connectionType;
        this.tcpAddress = Optional.empty();
    }

    @Override
    public RuntimeContext clr() {
        return RuntimeContext.getInstance(RuntimeLib.Clr, this.connectionType, this.tcpAddress);
    }

    @Override
    public RuntimeContext go() {
        return RuntimeContext.getInstance(RuntimeLib.Go, this.connectionType, this.tcpAddress);
    }

    @Override
    public RuntimeContext jvm() {
        return RuntimeContext.getInstance(RuntimeLib.Jvm, this.connectionType, this.tcpAddress);
    }

    @Override
    public RuntimeContext netcore() {
        return RuntimeContext.getInstance(RuntimeLib.Netcore, this.connectionType, this.tcpAddress);
    }

    @Override
    public RuntimeContext perl() {
        return RuntimeContext.getInstance(RuntimeLib.Perl, this.connectionType, this.tcpAddress);
    }

    @Override
    public RuntimeContext ruby() {
        return RuntimeContext.getInstance(RuntimeLib.Ruby, this.connectionType, this.tcpAddress);
    }

    @Override
    public RuntimeContext nodejs() {
        return RuntimeContext.getInstance(RuntimeLib.Nodejs, this.connectionType, this.tcpAddress);
    }

    @Override
    public RuntimeContext python() {
        return RuntimeContext.getInstance(RuntimeLib.Python, this.connectionType, this.tcpAddress);
    }

    /**
     * Steps run in order: unpack the runtime's binaries, write its bytes to path, register its
     * library ordinal and version, then fetch the context. Ordinal and version are cast to byte,
     * so only their low 8 bits are passed.
     */
    public RuntimeContext setEmbeddedRuntime(IEmbeddedRuntime runtime, String path) throws IOException {
        BinariesUnloader.extractBinariesFromJar(runtime.getRuntimeLib());
        byte[] bytes = runtime.getRuntimeBytes();
        JvmTransmitter.deployRuntime(bytes, path, (byte) runtime.getRuntimeVersion());
        JvmTransmitter.setEmbeddedRuntime((byte) runtime.getRuntimeLib().ordinal(), (byte) runtime.getRuntimeVersion(), path);
        return RuntimeContext.getInstance(runtime.getRuntimeLib(), this.connectionType, this.tcpAddress);
    }


}
