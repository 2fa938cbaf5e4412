/*
 * Checks loading a library jar at run time. A Counter class is written from a template, compiled
 * with the system Java compiler and packed into a jar under a package name unique to each test, so
 * no class loader has seen it before. The tests reach that class through the context that loaded
 * the jar, through a later fresh context, through MelritiaFacade, and through the JVM handler
 * given a missing path. They also use the source that generateLibrary writes, which is compiled
 * again.
 */
package com.melritia.sdk.java;

import com.melritia.core.handler.JvmHandler;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.sdk.internal.MelritiaFacade;
import com.melritia.sdk.internal.RuntimeContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.ToolProvider;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LibraryTest {

    /**
     * %s becomes the last package segment. The members cover two constructor signatures, instance
     * and static methods returning Counter, int, String and void, and static fields, so generated
     * code must handle each shape.
     */
    private static final String COUNTER = "package library.%s;\n"
            + "public class Counter {\n"
            + "    public static int created = 3;\n"
            + "    private final int value;\n"
            + "    public Counter(int value) { this.value = value; }\n"
            + "    public Counter(String value) { this.value = Integer.parseInt(value); }\n"
            + "    public Counter plus(int amount) { return new Counter(value + amount); }\n"
            + "    public Counter add(Counter other) { return new Counter(value + other.value); }\n"
            + "    public String describe(String prefix) { return prefix + value; }\n"
            + "    public int times(int factor) { return value * factor; }\n"
            + "    public static Counter of(int value) { return new Counter(value); }\n"
            + "    public static int twice(int value) { return 2 * value; }\n"
            + "    public int current() { return value; }\n"
            + "    public static Counter zero() { return new Counter(0); }\n"
            + "    public static Counter unit = new Counter(1);\n"
            + "    public void check(int expected) { if (value != expected) throw new IllegalStateException(); }\n"
            + "    public static void require(boolean ok) { if (!ok) throw new IllegalStateException(); }\n"
            + "}\n";

    private static void compile(Path output, Path... sources) {
        // The test class path goes to the compiler so sources referring to this project's types
        // compile. A result of 0 means compilation succeeded.
        Stream<String> arguments = Stream.concat(Stream.of("-d", output.toString(), "-cp", System.getProperty("java.class.path")),
                Stream.of(sources).map(Path::toString));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, arguments.toArray(String[]::new)));
    }

    /** A jar holding library.{pack}.Counter, whose classes no loader of the test has seen. */
    private static Path counterJar(Path folder, String pack) throws IOException {
        Path source = Files.writeString(Files.createDirectories(folder.resolve("src")).resolve("Counter.java"), String.format(COUNTER, pack));
        Path classes = Files.createDirectories(folder.resolve("classes"));
        compile(classes, source);
        Path jar = folder.resolve(pack + ".jar");
        // The entry name follows the package directories, so a loader finds library.{pack}.Counter
        // inside the jar.
        String entry = "library/" + pack + "/Counter.class";
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarOut = new JarOutputStream(out)) {
            jarOut.putNextEntry(new JarEntry(entry));
            jarOut.write(Files.readAllBytes(classes.resolve(entry)));
        }
        return jar;
    }

    @Test
    void loadedJarServesThisAndLaterContexts(@TempDir Path folder) throws Exception {
        Path jar = counterJar(folder, "loaded");
        RuntimeContext jvm = Melritia.inMemory().jvm().loadLibrary(jar.toString());
        assertEquals("n=4", jvm.getType("library.loaded.Counter").createInstance(4).execute()
                .invokeInstanceMethod("describe", "n=").execute().getValue());
        // A brand new context still finds the class, so a loaded library stays visible beyond the
        // context that loaded it.
        assertEquals(42, Melritia.inMemory().jvm().getType("library.loaded.Counter").invokeStaticMethod("twice", 21).execute().getValue());
    }

    @Test
    void facadeLoadsThroughTheStandIn(@TempDir Path folder) throws Exception {
        Path jar = counterJar(folder, "facade");
        MelritiaFacade.loadLibrary(RuntimeLib.Jvm, new String[]{jar.toString()});
        // The template sets created to 3, so reading 3 shows the facade's load reached the class.
        assertEquals(3, Melritia.inMemory().jvm().getType("library.facade.Counter").getStaticField("created").execute().getValue());
    }

    @Test
    void missingJarAnswersOneAndItsClassesStayUnknown() {
        JvmCommand load = new JvmCommand(RuntimeLib.Jvm, JvmCommandType.LOAD_LIBRARY, new Object[]{"no/such/library.jar"});
        // Handling LOAD_LIBRARY directly shows the answer for a path that does not exist: a
        // payload whose first element is 1.
        assertEquals(1, new JvmHandler().handleCommand(load).getPayload()[0]);
        // Loading the same missing path through a context does not throw; the failure only appears
        // when a class from it is requested.
        RuntimeContext jvm = Melritia.inMemory().jvm().loadLibrary("no/such/library.jar");
        RuntimeException error = assertThrows(RuntimeException.class, () -> jvm.getType("library.missing.Counter").execute());
        assertTrue(error.getMessage().contains("ClassNotFoundException"), error.getMessage());
        // generateLibrary reads the jar itself, so a missing file surfaces as NoSuchFileException
        // in the message.
        RuntimeException generation = assertThrows(RuntimeException.class, () -> jvm.generateLibrary("no/such/library.jar"));
        assertTrue(generation.getMessage().contains("NoSuchFileException"), generation.getMessage());
    }

    @Test
    void generatedLibraryCompilesAndReachesTheOriginal(@TempDir Path folder) throws Exception {
        Path jar = counterJar(folder, "generated");
        Melritia.inMemory().jvm().loadLibrary(jar.toString()).generateLibrary(jar.toString());
        // generateLibrary writes its source under the working directory, following the package
        // path library/generated.
        Path source = Path.of(System.getProperty("user.dir"), "library", "generated", "Counter.java");
        Path classes = Files.createDirectories(folder.resolve("generated"));
        compile(classes, source);

        // The loader's parent is the test's loader, so references from the generated source to
        // project classes resolve.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{classes.toUri().toURL()}, getClass().getClassLoader())) {
            Class<?> counter = loader.loadClass("library.generated.Counter");
            // of(5).plus(2) builds a Counter holding 7 through the generated class, and describe
            // then yields "n=7".
            Object seven = counter.getMethod("plus", int.class).invoke(counter.getMethod("of", int.class).invoke(null, 5), 2);
            assertEquals("n=7", counter.getMethod("describe", String.class).invoke(seven, "n="));
            assertEquals(8, counter.getMethod("twice", int.class).invoke(null, 4));
            assertEquals(42, counter.getMethod("times", int.class).invoke(counter.getConstructor(int.class).newInstance(6), 7));
            assertEquals(3, counter.getField("created").get(null));
            assertEquals(7, counter.getMethod("current").invoke(seven));
            // zero().plus(2) gives 2, and unit holds a Counter of 1, covering static methods and
            // static fields that return Counter.
            assertEquals(2, counter.getMethod("current").invoke(counter.getMethod("plus", int.class).invoke(counter.getMethod("zero").invoke(null), 2)));
            assertEquals(1, counter.getMethod("current").invoke(counter.getField("unit").get(null)));
            // Reflection wraps the IllegalStateException thrown on a mismatch in
            // InvocationTargetException, so both checks expect that type.
            assertThrows(InvocationTargetException.class, () -> counter.getMethod("check", int.class).invoke(seven, 8));
            assertThrows(InvocationTargetException.class, () -> counter.getMethod("require", boolean.class).invoke(null, false));
        }
    }
}
