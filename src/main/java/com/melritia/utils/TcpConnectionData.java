package com.melritia.utils;

import java.util.Objects;

/**
 * The address of a runtime reached over TCP. CommandEncoder writes it into the message header, so
 * the hostname is a dotted IPv4 address. An address, with the runtime, keys the TCP context cache.
 */
public class TcpConnectionData {

    private final String hostname;
    private final int port;

    public TcpConnectionData(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TcpConnectionData that = (TcpConnectionData) o;
        return port == that.port && Objects.equals(hostname, that.hostname);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostname, port);
    }
}
