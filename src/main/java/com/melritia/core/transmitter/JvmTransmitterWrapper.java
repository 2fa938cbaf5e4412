package com.melritia.core.transmitter;

import java.util.Locale;

/**
 *
 * Wrapper for the native library that sends Java commands.
 *
 */
public class JvmTransmitterWrapper {

    static {
        // The native library loads once, when the class is first initialized, from the working
        // directory rather than the jar location. If the file is absent, System.load throws
        // UnsatisfiedLinkError and the class fails to initialize, so later uses throw
        // NoClassDefFoundError.
        String packagesDir = System.getProperty("user.dir");
        // os.name is lowercased with Locale.ROOT so that locale case rules cannot change the
        // match. Anything neither "win" nor "mac" is treated as Linux. Only X64 paths exist,
        // matching BinariesUnloader's Binaries/Native/<os>/X64/ extraction folder.
        if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win")) {
            System.load(packagesDir + "\\Binaries\\Native\\Windows\\X64\\MelritiaJvmRuntimeNative.dll");
        } else if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("mac")) {
            System.load(packagesDir + "/Binaries/Native/MacOs/X64/libMelritiaJvmRuntimeNative.dylib");
        } else {
            System.load(packagesDir + "/Binaries/Native/Linux/X64/libMelritiaJvmRuntimeNative.so");
        }
    }

    /**
     * Native call that sends the command.
     *
     * @param byteArray which byteArray is sending.
     * @return the encoded byte array message.
     */
    public static native byte[] sendCommand(byte[] byteArray);

    /**
     * Native deploy function to deploy runtime.
     *
     * @param runtimeArray which array to get.
     * @param path         with path to write to.
     * @param channel      which channel of communications.
     * @return the boolean for whether it is successful or failed to deploy.
     */
    public static native boolean deployRuntime(byte[] runtimeArray, String path, byte channel);

    /**
     * Native embedded runtime function.
     *
     * @param callingRuntime       the calling runtime number.
     * @param calledRuntimeNumber  the called runtime number.
     * @param calledRuntimeVersion the called runtime version.
     * @param path                 to get the location of runtime.
     * @return the boolean for whether successful or failed to gather embedded runtime.
     */
    public static native boolean setEmbeddedRuntime(byte callingRuntime, byte calledRuntimeNumber, byte calledRuntimeVersion, String path);

    /**
     * Native activation with credentials.
     *
     * @param email         the licence e-mail.
     * @param licenceKey    the licence key.
     * @param proxyHost     the proxy host.
     * @param proxyUsername the proxy user name.
     * @param proxyPassword the proxy password.
     * @return the activation result code.
     */
    public static native int activate(String email, String licenceKey, String proxyHost, String proxyUsername, String proxyPassword);

}
