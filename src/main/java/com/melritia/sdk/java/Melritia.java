/*
 * Entry point that hands out in-memory or TCP runtime factories and activates the licence through
 * JvmTransmitter. The static block unpacks native binaries and then activates from the licence
 * file when the class is first loaded, before any factory method runs.
 */
package com.melritia.sdk.java;

import com.melritia.core.transmitter.JvmTransmitter;
import com.melritia.sdk.internal.BinariesUnloader;
import com.melritia.sdk.internal.ConnectionType;
import com.melritia.sdk.internal.RuntimeFactory;
import com.melritia.utils.TcpConnectionData;

import java.util.Optional;

public final class Melritia {

    static {
        BinariesUnloader.extractNativeFromJar();
        Melritia.activate();
    }

    public static RuntimeFactory inMemory() {
        return new RuntimeFactory(ConnectionType.IN_MEMORY);
    }

    public static RuntimeFactory tcp(TcpConnectionData address) {
        // A null address becomes an empty Optional, so the TCP factory then caches contexts under
        // the runtime alone.
        return new RuntimeFactory(ConnectionType.TCP, Optional.ofNullable(address));
    }

    public static int activate(String email, String licenceKey) {
        return JvmTransmitter.activateWithCredentials(email, licenceKey);
    }

    public static int activate(String email, String licenceKey, String proxyHost) {
        // A proxy without credentials passes empty strings as user name and password.
        return JvmTransmitter.activateWithCredentialsAndProxy(email, licenceKey, proxyHost, "", "");
    }

    public static int activate(String email, String licenceKey, String proxyHost, String proxyUserName, String proxyPassword) {
        return JvmTransmitter.activateWithCredentialsAndProxy(email, licenceKey, proxyHost, proxyUserName, proxyPassword);
    }

    private static int activate() {
        return JvmTransmitter.activateWithLicenceFile();
    }

}
