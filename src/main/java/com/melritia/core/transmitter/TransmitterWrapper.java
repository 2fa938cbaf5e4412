/*
 * Loads the native transmission library once, when the class is initialized, and exposes its
 * functions as static native methods. Transmitter calls sendCommand and then readResponse, and it
 * reads getNativeError after a negative result.
 */
package com.melritia.core.transmitter;

import java.util.Locale;

public class TransmitterWrapper {
    static {
        // The library path is built from the working directory, so loading fails unless the
        // process starts in the folder that holds Binaries. Any OS name without "win" or "mac"
        // gets the Linux build.
        String dir = System.getProperty("user.dir");
        if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win")) {
            System.load(dir + "\\Binaries\\Native\\Windows\\X64\\MelritiaJvmRuntimeNative.dll");
        } else if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("mac")) {
            System.load(dir + "/Binaries/Native/MacOs/X64/libMelritiaJvmRuntimeNative.dylib");
        } else  {
            System.load(dir + "/Binaries/Native/Linux/X64/libMelritiaJvmRuntimeNative.so");
        }
    }
    public static native int sendCommand(byte[] messageByteArray);


    public static native int readResponse(byte [] responseByteArray);


    public static native boolean setEmbeddedRuntime(byte runtimeName, byte calledRuntimeNumber, byte calledRuntimeVersion, String path);


    public static native boolean deployRuntime(byte[] byteArray, String path, byte channel);

    public static native int activate(String email, String licenceKey, String proxyHost, String proxyUserName, String proxyPassword);

    public static native String getNativeError();

}
