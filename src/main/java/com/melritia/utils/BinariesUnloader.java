/*
 * Copies a platform-specific folder of files out of the jar that holds the Melritia class into the
 * working directory, doing nothing on Android. Each public entry point builds a prefix such as
 * "Binaries/<runtime>/<OS>/X64/", reads a "Version" manifest attribute and compares it with
 * version.txt under the target folder. When the folder is missing or the versions differ, every
 * jar entry under that prefix is written to disk. The jar is opened as a JarFile from a file path
 * or, when its location is a "!" URL, read as a stream through a JarURLConnection.
 */
package com.melritia.utils;

import com.melritia.sdk.java.Melritia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class BinariesUnloader {
    /**
     * The runtime name becomes the second path segment, so on Linux a name "Jvm" selects
     * "Binaries/Jvm/Linux/X64/". Any IOException is printed and swallowed, so the caller gets no
     * sign that extraction stopped part way.
     */
    public static void extractBinariesFromJar(RuntimeName runtimeName) {
        if (BinariesUnloader.isAndroid()) {
            return;
        }
        try {
            String dir = BinariesUnloader.getJarPath(Melritia.class);
            String destDir = System.getProperty("user.dir");
            String binariesJvmPath = BinariesUnloader.getBinariesSpecificPath(runtimeName.toString());
            Path binariesPath = Paths.get(destDir, binariesJvmPath);
            String currentVersion = BinariesUnloader.getManifestProperty("Version");
            // The relative path is resolved against the working directory, which is the same
            // user.dir used as destDir. A missing version.txt or a null manifest version also
            // forces extraction.
            if (!Files.isDirectory(Paths.get(binariesJvmPath))
                    || BinariesUnloader.shouldUpdateBinaries(binariesPath, currentVersion)) {
                // A location still holding "!" is a nested jar URL that JarFile cannot open, so it
                // is read through a URL stream instead.
                if (dir.contains("!")) {
                    try (JarInputStream jarInputStream = BinariesUnloader.getJarInputStream(dir)) {
                        BinariesUnloader.extractFolderFromJar(jarInputStream, destDir, binariesJvmPath);
                    }
                } else {
                    try (JarFile jarFile = new JarFile(dir)) {
                        BinariesUnloader.extractFolderFromJar(jarFile, destDir, binariesJvmPath);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as extractBinariesFromJar, with the fixed runtime segment "Native".
     */
    public static void extractNativeFromJar() {
        if (BinariesUnloader.isAndroid()) {
            return;
        }
        try {
            String dir = BinariesUnloader.getJarPath(Melritia.class);
            String destDir = System.getProperty("user.dir");
            String binariesNativePath = BinariesUnloader.getBinariesSpecificPath("Native");
            Path binariesPath = Paths.get(destDir, binariesNativePath);
            String currentVersion = BinariesUnloader.getManifestProperty("Version");
            if (!Files.isDirectory(Paths.get(binariesNativePath))
                    || BinariesUnloader.shouldUpdateBinaries(binariesPath, currentVersion)) {
                if (dir.contains("!")) {
                    try (JarInputStream jarInputStream = BinariesUnloader.getJarInputStream(dir)) {
                        BinariesUnloader.extractFolderFromJar(jarInputStream, destDir, binariesNativePath);
                    }
                } else {
                    try (JarFile jarFile = new JarFile(dir)) {
                        BinariesUnloader.extractFolderFromJar(jarFile, destDir, binariesNativePath);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string must be a "jar:" URL, or the cast to JarURLConnection fails.
     */
    private static JarInputStream getJarInputStream(String jarFilePath) throws IOException {
        URL jarUrl = new URL(jarFilePath);
        JarURLConnection jarConnection = (JarURLConnection) jarUrl.openConnection();
        return new JarInputStream(jarConnection.getInputStream());
    }

    /**
     * Accepts a JarFile or a JarInputStream; anything that is not a JarFile is cast to
     * JarInputStream. Every entry is visited, and the prefix filter is applied per entry.
     */
    private static void extractFolderFromJar(Object jar, String destDir, String folderPath) throws IOException {
        if (jar instanceof JarFile) {
            JarFile jarFile = (JarFile) jar;
            Enumeration<JarEntry> enumEntries = jarFile.entries();
            while (enumEntries.hasMoreElements()) {
                JarEntry file = enumEntries.nextElement();
                BinariesUnloader.extractFileFromJarEntry(jarFile, file, destDir, folderPath);
            }
        } else {
            JarInputStream jarStream = (JarInputStream) jar;
            JarEntry entry;
            while ((entry = jarStream.getNextJarEntry()) != null) {
                BinariesUnloader.extractFileFromJarEntry(jarStream, entry, destDir, folderPath);
            }
        }
    }

    /**
     * Entry names are appended to destDir unchanged, so "Binaries/Native/Linux/X64/a.so" lands at
     * "<user.dir>/Binaries/Native/Linux/X64/a.so". A file's parent folder must already exist,
     * which holds only if its directory entry came earlier; otherwise FileOutputStream throws.
     */
    private static void extractFileFromJarEntry(Object jar, JarEntry file, String destDir, String folderPath) throws IOException {
        File f = new File(destDir + File.separator + file.getName());
        if (file.isDirectory() && file.getName().startsWith(folderPath)) {
            f.mkdirs();
        } else {
            if (file.getName().startsWith(folderPath)) {
                // For a JarInputStream, reads return only the current entry's bytes and then end,
                // so the shared stream is used directly and left open for the next entry.
                InputStream in;
                if (jar instanceof JarFile) {
                    in = ((JarFile) jar).getInputStream(file);
                } else {
                    in = (JarInputStream) jar;
                }
                // An existing file is overwritten.
                try (FileOutputStream out = new FileOutputStream(f)) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }
    }

    private static String getBinariesSpecificPath(String runtimeLib) {
        // The architecture segment is fixed to "X64" whatever the real CPU is.
        String osArch = "X64";
        String binariesPath;

        // "win" is tested before "mac", and every other system falls through to Linux.
        if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("win")) {
            binariesPath = "Binaries/" + runtimeLib + "/Windows/" + osArch + "/";
        } else if (System.getProperty("os.name").toLowerCase(Locale.ROOT).contains("mac")) {
            binariesPath = "Binaries/" + runtimeLib + "/MacOs/" + osArch + "/";
        } else {
            binariesPath = "Binaries/" + runtimeLib + "/Linux/" + osArch + "/";
        }
        return binariesPath;
    }

    private static boolean isAndroid() {
        return System.getProperty("os.version").toLowerCase(Locale.US).contains("android");
    }

    private static String getJarPath(Class<?> clazz) {
        URL url;
        try {
            // On a SecurityException the class file's own resource URL is used, which the steps
            // below turn back into its jar.
            url = clazz.getProtectionDomain().getCodeSource().getLocation();
        } catch (SecurityException ex) {
            url = clazz.getResource(clazz.getSimpleName() + ".class");
        }
        String extURL = url.toExternalForm();
        // A nested "jar:...!" URL is returned as is so that the callers take the stream branch; a
        // class file's own URL is turned into its jar below.
        if (extURL.contains(".jar!") && !extURL.endsWith(".class")) {
            return extURL;
        }
        if (!extURL.endsWith(".jar")) {
            // A class URL "jar:file:/x.jar!/com/melritia/sdk/java/Melritia.class" loses this
            // suffix and becomes "jar:file:/x.jar!"; a classes-directory URL has no such suffix
            // and stays unchanged.
            String suffix = "/" + clazz.getName().replace(".", "/") + ".class";
            extURL = extURL.replace(suffix, "");
            if (extURL.startsWith("jar:") && extURL.endsWith(".jar!")) {
                // "jar:file:/x.jar!" gives "file:/x.jar"
                extURL = extURL.substring(4, extURL.length() - 1);
            }
        }

        try {
            // Going through a URI decodes escapes such as "%20" into spaces; the fallback uses the
            // raw URL path and keeps them.
            return new File(new URL(extURL).toURI()).getAbsolutePath();
        } catch (MalformedURLException | URISyntaxException ex) {
            return new File(url.getPath()).getAbsolutePath();
        }
    }

    /**
     * Reads every manifest the class loader can see, in its order, and returns the first value
     * found, which may come from another jar; returns null when none defines it.
     */
    private static String getManifestProperty(String propertyName) throws IOException {
        Enumeration<URL> resources = BinariesUnloader.class.getClassLoader()
                .getResources("META-INF/MANIFEST.MF");
        while (resources.hasMoreElements()) {
            try (InputStream input = resources.nextElement().openStream()) {
                Manifest manifest = new Manifest(input);
                Attributes mainAttributes = manifest.getMainAttributes();
                String value = mainAttributes.getValue(propertyName);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    private static boolean shouldUpdateBinaries(Path binariesPath, String currentVersion) throws IOException {
        Path versionFile = Paths.get(binariesPath.toString(), "version.txt");
        if (Files.exists(versionFile)) {
            String oldVersion = new String(
                    Files.readAllBytes(versionFile), StandardCharsets.UTF_8);
            // Single quotes are stripped, so a file holding "'1.2.0'" matches version "1.2.0" and
            // skips extraction. Surrounding whitespace or a newline is kept and makes the versions
            // differ.
            oldVersion = oldVersion.replace("'", "");
            return !oldVersion.equals(currentVersion);
        }
        return true;
    }
}
