package com.melritia.sdk.tools;

import com.melritia.sdk.Melritia;
import com.melritia.utils.UtilsConst;
import com.melritia.utils.messagehelper.MessageHelper;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

/**
 * Extracts packaged binaries from JVM JARs.
 * Strategy:
 *  - Extract by runtime into Binaries/&lt;runtime&gt;/...
 *  - Use a per-runtime lock to avoid concurrent extraction
 *  - Stream entries directly into tmp files
 *  - Avoid overwriting files that are in-use
 *  - Version by marker file in the runtime directory
 *  - Safe logging via MessageHelper
 */
public final class BinariesUnloader {

    private BinariesUnloader() { }

    // Remember per-runtime extraction outcome
    private static final Map<String, Boolean> extractedForRuntime = new ConcurrentHashMap<String, Boolean>();
    // Per-runtime locks to prevent concurrent extraction into same target
    private static final Map<String, Object> runtimeLocks = new ConcurrentHashMap<String, Object>();

    /**
     * Returns true once this runtime's binaries are in place. Only a TRUE result is cached, so
     * after a failure the next call tries again. On Android it always returns false and caches
     * nothing.
     */
    public static boolean extractBinariesFromJar(String runtimeName) {
        if (isAndroid()) {
            return false; // no-op on Android
        }

        // Fast-path if already extracted successfully
        Boolean done = extractedForRuntime.get(runtimeName);
        if (done != null && done.booleanValue()) {
            return true;
        }

        // One lock per runtime name: different runtimes can extract at the same time, while
        // callers for the same runtime wait.
        final Object lock = runtimeLocks.computeIfAbsent(runtimeName, rn -> new Object());
        synchronized (lock) {
            // Double-check inside lock
            done = extractedForRuntime.get(runtimeName);
            if (done != null && done.booleanValue()) {
                return true;
            }

            try {
                final String binariesRuntimePath = getBinariesSpecificPath(runtimeName);
                // Null when no manifest on the classpath has a Version attribute. In that case an
                // existing directory is never extracted again.
                final String currentVersion = getManifestProperty("Version");

                final Path BASE_ROOT = Paths.get(UtilsConst.getMelritiaWorkingDirectory());
                // Example: Perl on 64-bit Linux gives <workdir>/Binaries/Perl/Linux/X64/.
                final Path destRoot = BASE_ROOT.resolve(binariesRuntimePath);
                // False once an entry is skipped because its file is in use.
                boolean complete = true;

                if (needsExtraction(destRoot, currentVersion)) {
                    ensureDirectory(destRoot);

                    // Locate container (plain jar or nested jar!)
                    final String container = getJarPath(Melritia.class);

                    // A "!" means the location is a jar: URL inside another archive, which JarFile
                    // cannot open as a file path.
                    if (container.contains("!")) {
                        // Nested jar
                        try (JarInputStream jis = openNestedJarStream(container)) {
                            // Entries resolve against BASE_ROOT, not destRoot, because entry names
                            // already start with the Binaries/... prefix.
                            complete = extractFromJarInputStream(jis, binariesRuntimePath, BASE_ROOT);
                        }
                    } else {
                        // Plain jar
                        try (JarFile jarFile = new JarFile(container)) {
                            complete = extractFromJarFile(jarFile, binariesRuntimePath, BASE_ROOT);
                        }
                    }

                    // Write/refresh version marker if available
                    if (currentVersion != null && complete) {
                        // Written only after every entry is copied. An exception or a skipped
                        // entry leaves it out, so the next call sees a missing or stale marker and
                        // extracts again.
                        writeVersionFile(destRoot, currentVersion);
                    }
                }

                // The binaries in place are returned as ready, but success is cached only when
                // no file was skipped because it was in use, so a later call replaces it.
                if (complete) {
                    extractedForRuntime.put(runtimeName, Boolean.TRUE);
                }
                return true;

            } catch (final Exception e) {
                safeLog("BinariesUnloader exception: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                extractedForRuntime.put(runtimeName, Boolean.FALSE);
                return false;
            }
        }
    }

    // -------- Extraction from standard JarFile --------
    private static boolean extractFromJarFile(final JarFile jarFile, final String prefix, final Path baseRoot) throws IOException {
        final Enumeration<JarEntry> entries = jarFile.entries();
        boolean complete = true;

        while (entries.hasMoreElements()) {
            final JarEntry entry = entries.nextElement();
            // The prefix ends with "/", so Binaries/Perl/ does not match a sibling such as
            // Binaries/PerlX/.
            if (!entry.getName().startsWith(prefix)) {
                continue;
            }
            // Wrap input stream for streaming extraction
            final InputStreamSupplier supplier = () -> jarFile.getInputStream(entry);
            complete &= extractEntry(entry, supplier, baseRoot);
        }
        return complete;
    }

    // -------- Extraction from JarInputStream (nested or streamed) --------
    private static boolean extractFromJarInputStream(final JarInputStream jis, final String prefix, final Path baseRoot)
            throws IOException {
        JarEntry entry;
        boolean complete = true;
        while ((entry = jis.getNextJarEntry()) != null) {
            if (!entry.getName().startsWith(prefix)) {
                continue;
            }
            // Keep the shared stream open so the following entries can still be read
            final InputStreamSupplier supplier = () -> new FilterInputStream(jis) {
                @Override
                public void close() {
                }
            };
            complete &= extractEntry(entry, supplier, baseRoot);
        }
        return complete;
    }

    // -------- Common entry extraction logic --------
    // False when the entry is skipped because its file is in use.
    private static boolean extractEntry(final JarEntry entry, final InputStreamSupplier input, final Path baseRoot)
            throws IOException {
        final String entryName = entry.getName();

        if (entry.isDirectory()) {
            final Path dir = safeResolve(baseRoot, entryName);
            Files.createDirectories(dir);
            return true;
        }

        final Path target = safeResolve(baseRoot, entryName);
        final Path parent = target.getParent();
        ensureDirectory(parent);

        // Avoid clobbering in-use files
        if (isFileInUse(target.toString())) {
            return false;
        }

        // Write to tmp then atomic move
        final Path tmp = target.resolveSibling(target.getFileName() + ".tmp-" + UUID.randomUUID().toString());

        try (InputStream in = input.open(); OutputStream out = Files.newOutputStream(tmp, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
            // Simple streaming copy
            copy(in, out);
        }

        // Atomic replace when possible
        try {
            // When the atomic move succeeds, readers see either the old file or the complete new
            // one, never a partial copy.
            Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (final AtomicMoveNotSupportedException ex) {
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
        return true;
    }

    // -------- Version check by marker file --------
    private static boolean needsExtraction(final Path destRoot, final String currentVersion) throws IOException {
        // A missing directory always triggers extraction, even without version information.
        if (!Files.isDirectory(destRoot)) {
            return true;
        }
        if (currentVersion == null) {
            return false; // if no version info, do not force re-extract
        }
        final Path versionFile = destRoot.resolve("version.txt");
        if (!Files.exists(versionFile)) {
            return true;
        }

        // Quotes and surrounding whitespace are stripped first, so a marker holding 'V' plus a
        // newline equals V.
        final String oldVersion = new String(Files.readAllBytes(versionFile), StandardCharsets.UTF_8).replace("'", "").trim();
        return !currentVersion.equals(oldVersion);
    }

    private static void writeVersionFile(final Path destRoot, final String currentVersion) throws IOException {
        final Path versionFile = destRoot.resolve("version.txt");
        ensureDirectory(destRoot);
        Files.write(versionFile, currentVersion.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    // -------- Path helpers --------
    private static String getBinariesSpecificPath(final String runtimeName) {
        final String osName = getOsName();
        final String arch = getOsArch();

        // Only Native and Perl are split by OS and architecture; other runtimes share one
        // directory.
        if ("Native".equals(runtimeName) || "Perl".equals(runtimeName)) {
            return "Binaries/" + runtimeName + "/" + osName + "/" + arch + "/";
        } else {
            return "Binaries/" + runtimeName + "/";
        }
    }

    private static boolean isAndroid() {
        final String vendor = System.getProperty("java.vendor", "").toLowerCase(Locale.US);
        final String rt = System.getProperty("java.runtime.name", "").toLowerCase(Locale.US);
        final String osver = System.getProperty("os.version", "").toLowerCase(Locale.US);
        // Case-insensitive: "android" in any one of the three properties is enough.
        return vendor.contains("android") || rt.contains("android") || osver.contains("android");
    }

    private static String getOsArch() {
        final String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        // Order matters. "arm64" also contains "arm", and "aarch64" contains "64", so ARM64 must
        // be tested first. Unmatched values such as i386 become X86.
        if (arch.contains("aarch64") || arch.contains("arm64")) return "ARM64";
        if (arch.contains("arm")) return "ARM";
        if (arch.contains("64") || arch.contains("amd64") || arch.contains("x86_64")) return "X64";
        return "X86";
    }

    private static String getOsName() {
        final String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // Anything that is neither Windows nor Mac, for example FreeBSD, is treated as Linux.
        if (os.contains("win")) return "Windows";
        if (os.contains("mac")) return "MacOs";
        return "Linux";
    }

    // -------- JAR/Stream helpers --------
    private static JarInputStream openNestedJarStream(final String jarUrl) throws IOException {
        // Expects a jar: URL whose entry is itself a JAR. Any other URL fails the cast, and the
        // caller catches that as a failure.
        final URL url = new URL(jarUrl);
        final JarURLConnection conn = (JarURLConnection) url.openConnection();
        return new JarInputStream(conn.getInputStream());
    }

    /**
     * Returns either a filesystem path to the JAR or, when the code source lies inside another
     * archive, the full URL string containing "!".
     */
    private static String getJarPath(final Class<?> aclass) {
        URL url;
        try {
            url = aclass.getProtectionDomain().getCodeSource().getLocation();
        } catch (final java.lang.SecurityException ex) {
            // Used only when reading the protection domain is denied.
            url = aclass.getResource(aclass.getSimpleName() + ".class");
        }

        String extURL = url.toExternalForm();

        // Case 1: already nested form "...something.jar!...", but not a class file's own URL,
        // which Case 2 turns into its jar
        if (extURL.contains(".jar!") && !extURL.endsWith(".class")) {
            return extURL;
        }

        // Case 2: raw .class under some dir
        if (!extURL.endsWith(".jar")) {
            // Removes the class's own path, e.g. /com/melritia/sdk/Melritia.class, so the URL points
            // at its containing directory or archive.
            final String suffix = "/" + aclass.getName().replace(".", "/") + ".class";
            extURL = extURL.replace(suffix, "");
            if (extURL.startsWith("jar:") && extURL.endsWith(".jar!")) {
                // "jar:file:/x.jar!" gives "file:/x.jar"
                extURL = extURL.substring(4, extURL.length() - 1);
            }
        }

        try {
            return new File(new URL(extURL).toURI()).getAbsolutePath();
        } catch (final MalformedURLException | URISyntaxException ex) {
            // The fallback uses the raw URL path, so escapes such as %20 are not decoded.
            return new File(url.getPath()).getAbsolutePath();
        }
    }

    // -------- Manifest --------
    public static String getManifestProperty(final String propertyName) throws IOException {
        // Returns the first manifest that has the attribute, so classpath order decides which
        // library's Version wins. Returns null if none has it.
        final Enumeration<URL> resources =
                BinariesUnloader.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
        while (resources.hasMoreElements()) {
            try (InputStream input = resources.nextElement().openStream()) {
                final Manifest manifest = new Manifest(input);
                final Attributes main = manifest.getMainAttributes();
                final String value = main.getValue(propertyName);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    // -------- Utils --------
    private interface InputStreamSupplier {
        InputStream open() throws IOException;
    }

    private static Path safeResolve(final Path baseRoot, final String entryName) throws IOException {
        // normalize() collapses ".." before the prefix check, so an entry such as ../x lands
        // outside baseRoot and is rejected. That IOException aborts the whole extraction.
        final Path target = baseRoot.resolve(entryName).normalize();
        final Path allowed = baseRoot.normalize();
        if (!target.startsWith(allowed)) {
            throw new IOException("Blocked suspicious entry path: " + entryName);
        }
        return target;
    }

    private static void ensureDirectory(final Path dir) throws IOException {
        // dir is null when a path has no parent.
        if (dir != null && !Files.isDirectory(dir)) {
            Files.createDirectories(dir);
        }
    }

    // Simple streaming copy (8 KiB buffer)
    private static void copy(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buf = new byte[8192];
        int len;
        // Only -1 ends the loop. Neither stream is closed here.
        while ((len = in.read(buf)) >= 0) {
            out.write(buf, 0, len);
        }
    }

    // Safe logging: any failure while sending is ignored
    private static void safeLog(final String msg) {
        try {
            // Throwable is swallowed so logging can never change the extraction result.
            MessageHelper.getInstance().sendMessageToAppInsights("SdkException", msg);
        } catch (Throwable ignore) {
            // no-op
        }
    }

    // In-use check: try exclusive lock; if fails, consider in-use
    private static boolean isFileInUse(final String filePath) {
        final Path path = Paths.get(filePath);
        if (!Files.exists(path)) return false;

        // Files that cannot be opened for writing, including read-only ones, count as in use and
        // are never replaced.
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ, StandardOpenOption.WRITE)) {
            FileLock lock = channel.tryLock();
            if (lock == null) {
                return true;
            }
            lock.release();
            return false;
        } catch (final OverlappingFileLockException e) {
            return true;
        } catch (final IOException e) {
            return true;
        }
    }
}
