package com.melritia.core.transmitter;

import com.melritia.utils.RuntimeName;

/**
 * Supports sending Command objects to foreign environments
 */
public class Transmitter {

    /**
     * Sends a command through the native transmission layer.
     *
     * @param messageByteArray Command in a form of a byte array
     * @return Response of the command in form of a byte array
     */
    public synchronized static byte[] sendCommand(byte[] messageByteArray) {
        // Being synchronized keeps each native sendCommand and its readResponse together, so no
        // other thread's send can run between them.
        // A positive result is the response length. Zero means an empty response. A negative value
        // is a native error code whose text comes from getNativeError.
        int responseByteArrayLen = TransmitterWrapper.sendCommand(messageByteArray);
        if (responseByteArrayLen > 0) {
            // The buffer is sized exactly to the reported length, and readResponse fills it.
            byte[] responseByteArray = new byte[responseByteArrayLen];
            TransmitterWrapper.readResponse(responseByteArray);
            return responseByteArray;
        } else if(responseByteArrayLen == 0) {
            throw new RuntimeException("Response is empty");
        } else {
            throw new RuntimeException("Melritia native error code: " + responseByteArrayLen + ". " + TransmitterWrapper.getNativeError());
        }
    }


    /**
     * This function will deploy given byte sequence to the given path.
     *
     * @param byteArray Byte array of dll/so file
     * @param path      Target path
     * @param channel   Channel byte passed to the native layer
     */
    public static boolean deployRuntime(byte[] byteArray, String path, byte channel) {
        return TransmitterWrapper.deployRuntime(byteArray, path, channel);
    }

    /**
     * The caller is always the JVM, so its ordinal is passed first as the calling runtime.
     */
    public static boolean setEmbeddedRuntime(byte calledRuntimeNumber, byte calledRuntimeVersion, String path) {
        return TransmitterWrapper.setEmbeddedRuntime((byte)RuntimeName.Jvm.ordinal(), calledRuntimeNumber, calledRuntimeVersion, path);
    }

    /**
     *
     * @return Activation result
     */
    public static int activateWithLicenceFile() {
        // Every credential and proxy field is passed as an empty string.
        return activate("", "", "", "", "");
    }

    /**
     *
     * @param email Email that will be activated
     * @param licenceKey Licence key that will be activated
     * @return Activation result
     */
    public static int activateWithCredentials(String email, String licenceKey) {
        // The proxy fields are left empty, so no proxy is given to the native layer.
        return activate(email, licenceKey, "", "", "");
    }

    /**
     *
     * @param email Email that will be activated
     * @param licenceKey Licence key that will be activated
     * @param proxyHost Host of the proxy
     * @param proxyUserName Name of the user associated with proxy
     * @param proxyPassword Password for the above user
     * @return Activation result
     */
    public static int activateWithCredentialsAndProxy(String email, String licenceKey, String proxyHost, String proxyUserName, String proxyPassword) {
        return activate(email, licenceKey, proxyHost, proxyUserName, proxyPassword);
    }

    /**
     * A negative native result becomes an exception carrying the native error text. Zero and
     * positive results are returned unchanged.
     */
    private static int activate(String email, String licenceKey, String proxyHost, String proxyUserName, String proxyPassword) {
        int activationResult = TransmitterWrapper.activate(email, licenceKey, proxyHost, proxyUserName, proxyPassword);
        if(activationResult < 0) {
            String errorMessage = TransmitterWrapper.getNativeError();
            throw new RuntimeException("Melritia activation result: " + activationResult + ". " + errorMessage);
        } else {
            return activationResult;
        }
    }

}
