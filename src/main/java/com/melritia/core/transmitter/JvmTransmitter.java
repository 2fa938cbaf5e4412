package com.melritia.core.transmitter;

import com.melritia.sdk.core.RuntimeLib;

/**
 * Wrapper for {@code JvmTransmitterWrapper} that sends Java command.
 *
 */
public class JvmTransmitter {

    /**
     * Receives {@code byteArray} of command and sends the command through the native transmitter.
     *
     * @param byteArray which command to send.
     * @return the encoded byte array message.
     */
    public static byte[] sendCommand(byte[] byteArray) {
        return JvmTransmitterWrapper.sendCommand(byteArray);
    }


    /**
     * Forwards the arguments unchanged and returns the native success flag as is.
     */
    public static boolean deployRuntime(byte[] byteArray, String path, byte channel) {
        return JvmTransmitterWrapper.deployRuntime(byteArray, path, channel);
    }

    public static boolean setEmbeddedRuntime(byte calledRuntimeNumber, byte calledRuntimeVersion, String path) {
        // The calling runtime is always sent as the Jvm ordinal, so callers supply only the called
        // runtime's number and version.
        return JvmTransmitterWrapper.setEmbeddedRuntime((byte) RuntimeLib.Jvm.ordinal(), calledRuntimeNumber, calledRuntimeVersion, path);
    }

    public static int activateWithLicenceFile() {
        // All five arguments are empty strings here. Only the native activate call gives them
        // meaning.
        return activate("", "", "", "", "");
    }

    public static int activateWithCredentials(String email, String licenceKey) {
        // The three proxy arguments are passed as empty strings.
        return activate(email, licenceKey, "", "", "");
    }

    public static int activateWithCredentialsAndProxy(String email, String licenceKey, String proxyHost, String proxyUserName, String proxyPassword) {
        return activate(email, licenceKey, proxyHost, proxyUserName, proxyPassword);
    }

    private static int activate(String email, String licenceKey, String proxyHost, String proxyUserName, String proxyPassword) {
        return JvmTransmitterWrapper.activate(email, licenceKey, proxyHost, proxyUserName, proxyPassword);
    }

}
