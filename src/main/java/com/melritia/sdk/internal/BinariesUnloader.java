/*
 * Copies native and runtime binaries out of the jar that holds Melritia into the process's
 * user.dir, under Binaries/<folder>/<Windows|MacOs|Linux>/X64/. extractBinariesFromJar copies the
 * Native folder and then the folder named after the given RuntimeLib, while extractNativeFromJar
 * copies only Native. Both build each prefix with getBinariesSpecificPath and hand it to
 * extractFolderFromJar. The Native layout matches the path from which JvmTransmitterWrapper loads
 * its native library. I/O and URI failures are printed and swallowed, so callers get no signal.
 */
package com.melritia.sdk.internal;

import com.melritia.sdk.core.RuntimeLib;
import com.melritia.sdk.java.Melritia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * This class extract Binaries files from .jar file to package/client application folder
 */
public class BinariesUnloader {

    /**
     * Extract Melritia libs from jar
     * @param runtimeLib - type of runtime
     */
    public static void extractBinariesFromJar(RuntimeLib runtimeLib) {
        try {
            // This is the path of the jar that holds Melritia. When the classes are not packaged as
            // a jar, opening JarFile throws IOException, which is only printed.
            String jarPath = Melritia.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            String packageDir = System.getProperty("user.dir");
            String binariesNativePath = getBinariesSpecificPath("Native");
            // The enum name becomes the folder name, so Jvm on Linux gives
            // Binaries/Jvm/Linux/X64/.
            String binariesRuntimePath = getBinariesSpecificPath(runtimeLib.toString());

            try (JarFile jar = new JarFile(jarPath)) {
                extractFolderFromJar(jar, packageDir, binariesNativePath);
                extractFolderFromJar(jar, packageDir, binariesRuntimePath);
            }
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as extractBinariesFromJar, but for the Native folder alone.
     */
    public static void extractNativeFromJar() {
        try {
            String jarPath = Melritia.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
            String packageDir = System.getProperty("user.dir");
            String extractPath = getBinariesSpecificPath("Native");
            try (JarFile jar = new JarFile(jarPath)) {
                extractFolderFromJar(jar, packageDir, extractPath);
            }
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private static void extractFolderFromJar(JarFile jar, String destDir, String path) throws IOException {
        // A folder that is already present is left untouched. The relative prefix is resolved
        // against the process working directory, not against destDir.
        if (!Files.isDirectory(Paths.get(path))) {
            Enumeration<JarEntry> enumEntries = jar.entries();
            while (enumEntries.hasMoreElements()) {

                JarEntry file = enumEntries.nextElement();
                File f = new File(destDir + File.separator + file.getName());
                // Entries are chosen by name prefix, and the trailing slash on the prefix keeps
                // folders with longer names out. Directory entries become folders, and other
                // matching entries are streamed to the same relative path under destDir.
                if (file.isDirectory() && file.getName().startsWith(path)) {
                    f.mkdirs();
                } else {
                    if (file.getName().startsWith(path)) {
                        // Both streams are closed however the copy ends.
                        try (InputStream in = jar.getInputStream(file); FileOutputStream out = new FileOutputStream(f)) {
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                        }
                    }
                }
            }
        }
    }

    private static String getBinariesSpecificPath(String runtimeLib) {
        // The architecture is fixed to X64 whatever os.arch reports.
        String osArch = "X64";
        String binariesPath;
        // Windows is tested first, then Mac; any other os.name falls back to Linux.
        if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win")) {
            binariesPath = "Binaries/" + runtimeLib + "/Windows/" + osArch + "/";
        } else if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("mac")) {
            binariesPath = "Binaries/" + runtimeLib + "/MacOs/" + osArch + "/";
        } else {
            binariesPath = "Binaries/" + runtimeLib + "/Linux/" + osArch + "/";
        }
        return binariesPath;
    }
}
