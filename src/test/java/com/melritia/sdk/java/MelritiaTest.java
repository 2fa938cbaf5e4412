/*
 * Covers the Melritia entry points. In the JVM in-memory context it checks methods, fields,
 * instances, arrays and raw commands. It also checks that remote errors map to the caller's
 * exception types across every other in-memory runtime. The remaining tests cover caching and
 * header encoding of TCP contexts, refused activation, and deploying an embedded runtime to a
 * file. Several checks pass one unexecuted context as an argument to another.
 */
package com.melritia.sdk.java;

import com.melritia.core.protocol.CommandEncoder;
import com.melritia.core.runtime.IEmbeddedRuntime;
import com.melritia.sdk.core.ExplicitCast;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.sdk.core.JvmCommandType;
import com.melritia.sdk.core.RuntimeLib;
import com.melritia.sdk.internal.ConnectionType;
import com.melritia.sdk.internal.InvocationContext;
import com.melritia.sdk.internal.RuntimeContext;
import com.melritia.utils.TcpConnectionData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MelritiaTest {

    /** A class whose public fields the calls read and write. */
    public static class Box {
        /**
         * label is static, so a value written by one test remains for later code in the same run.
         */
        public static String label = "start";
        /**
         * The null element still counts toward the size, which is read as 2 below.
         */
        public static String[] names = {"a", null};
        public int size = 3;
    }

    private static List<RuntimeContext> otherRuntimes() {
        // Seven runtimes other than the JVM, each checked in turn by the tests that loop over this
        // list.
        return List.of(Melritia.inMemory().clr(), Melritia.inMemory().go(), Melritia.inMemory().netcore(),
                Melritia.inMemory().perl(), Melritia.inMemory().python(), Melritia.inMemory().ruby(),
                Melritia.inMemory().nodejs());
    }

    @Test
    void startsWithTheStandInAndIgnoresTheRefusedActivation() throws Exception {
        // Loading extracts the stand-in from the jar and fails unless it loads and its refusal of
        // the licence file is ignored.
        Class.forName("com.melritia.sdk.java.Melritia");
        // Once the class has loaded, the native library must exist as a regular file under the
        // working directory.
        assertTrue(Files.isRegularFile(Path.of(System.getProperty("user.dir"), "Binaries/Native/Linux/X64/libMelritiaJvmRuntimeNative.so")));
        assertNotNull(Melritia.inMemory());
        assertNotNull(Melritia.tcp(new TcpConnectionData("127.0.0.1", 8090)));
    }

    @Test
    void callsIntoTheJvm() {
        RuntimeContext jvm = Melritia.inMemory().jvm();
        InvocationContext math = jvm.getType("java.lang.Math");
        assertEquals(50, math.invokeStaticMethod("abs", -50).execute().getValue());
        assertEquals(Math.PI, jvm.getType("java.lang.Math").getStaticField("PI").execute().getValue());
        InvocationContext builder = jvm.getType("java.lang.StringBuilder").createInstance("ab").execute();
        assertEquals("abcd", builder.invokeInstanceMethod("append", "cd").execute()
                .invokeInstanceMethod("toString").execute().getValue());

        String box = Box.class.getName();
        jvm.getType(box).setStaticField("label", "set").execute();
        assertEquals("set", jvm.getType(box).getStaticField("label").execute().getValue());
        // size is an instance field initialised to 3, so a fresh instance reads 3.
        assertEquals(3, jvm.getType(box).createInstance().execute().getInstanceField("size").execute().getValue());
        assertEquals(2, jvm.getType(box).getStaticField("names").execute().getSize().execute().getValue());
        // toChars(65) returns a one-element char array, and the assertion expects it back as the
        // char 'A'.
        assertEquals('A', jvm.getType("java.lang.Character").invokeStaticMethod("toChars", 65).execute().getValue());
        // A void method, and a command type that no JVM handler serves, answer the empty response
        assertEquals("Empty Response", jvm.getType("java.lang.System").invokeStaticMethod("gc").execute().getValue());
        assertEquals("Empty Response", jvm.invokeGlobalMethod("java.lang.Math.abs", -1).execute().getValue());

        // negated is not executed here; passed as an argument, it makes abs receive -5 and return
        // 5.
        InvocationContext negated = jvm.getType("java.lang.Math").invokeStaticMethod("negateExact", 5);
        assertEquals(5, jvm.getType("java.lang.Math").invokeStaticMethod("abs", negated).execute().getValue());
        // ExplicitCast asks for -4 to be taken as java.lang.Integer when the method is matched.
        assertEquals(4, jvm.getType("java.lang.Math").invokeStaticMethod("abs", ExplicitCast.cast(-4, "java.lang.Integer")).execute().getValue());

        // A hand-built command nests a GET_TYPE command as its target. The write is checked on
        // Box.label directly, because the in-memory JVM context works on this JVM's classes.
        jvm.execute(new JvmCommand(RuntimeLib.Jvm, JvmCommandType.SET_STATIC_FIELD,
                new Object[]{new JvmCommand(RuntimeLib.Jvm, JvmCommandType.GET_TYPE, new Object[]{box}), "label", "raw"}));
        assertEquals("raw", Box.label);
    }

    private static void assertCallerExceptions(RuntimeContext runtime) {
        // floorDiv by zero throws ArithmeticException, which reaches the caller as that same type.
        assertThrows(ArithmeticException.class,
                () -> runtime.getType("java.lang.Math").invokeStaticMethod("floorDiv", 1, 0).execute());
        RuntimeException unknownMethod = assertThrows(RuntimeException.class,
                () -> runtime.getType("java.lang.Math").invokeStaticMethod("noSuchMethod", 1).execute());
        assertTrue(unknownMethod.getMessage().contains("NoSuchMethodException"), unknownMethod.getMessage());
        // getType with no arguments leaves the handler without its required name, so the message
        // names MelritiaArgumentsMismatchException.
        RuntimeException noName = assertThrows(RuntimeException.class, () -> runtime.getType().execute());
        assertTrue(noName.getMessage().contains("MelritiaArgumentsMismatchException"), noName.getMessage());
    }

    @Test
    void errorsComeBackAsTheCallersExceptions() {
        assertCallerExceptions(Melritia.inMemory().jvm());
    }

    @Test
    void otherRuntimesAnswerThroughTheStandIn() {
        for (RuntimeContext runtime : otherRuntimes()) {
            assertEquals(7, runtime.getType("java.lang.Math").invokeStaticMethod("abs", -7).execute().getValue());
            InvocationContext builder = runtime.getType("java.lang.StringBuilder").createInstance("x").execute();
            assertEquals("xy", builder.invokeInstanceMethod("append", "y").execute()
                    .invokeInstanceMethod("toString").execute().getValue());
            assertCallerExceptions(runtime);
        }
    }

    @Test
    void tcpContextsCarryTheirAddress() {
        TcpConnectionData address = new TcpConnectionData("127.0.0.1", 8091);
        RuntimeContext context = Melritia.tcp(address).clr();
        // A second, separately built but equal address yields the very same context object.
        assertSame(context, Melritia.tcp(new TcpConnectionData("127.0.0.1", 8091)).clr());
        // getType builds a command without executing it, and that command targets the context's
        // runtime, here Ruby.
        assertEquals(RuntimeLib.Ruby, Melritia.tcp(address).ruby().getType("A").getCommand().getTargetRuntime());
        assertEquals(9, context.getType("java.lang.Math").invokeStaticMethod("abs", -9).execute().getValue());

        byte[] message = new CommandEncoder().encode(new JvmCommand(RuntimeLib.Clr, JvmCommandType.GET_TYPE, new Object[]{"A"}),
                ConnectionType.TCP, Optional.of(address));
        // Bytes 2 to 8 hold a 1 for TCP, the four address octets, and the port low byte first:
        // 8091 is 0x1F9B, so 0x9B then 0x1F.
        assertArrayEquals(new byte[]{1, 127, 0, 0, 1, (byte) (8091 & 0xFF), (byte) (8091 >> 8)},
                java.util.Arrays.copyOfRange(message, 2, 9));
    }

    @Test
    void activationIsRefused() {
        // Each overload of activate, with or without proxy details, returns a negative value.
        assertTrue(Melritia.activate("user@example.com", "key") < 0);
        assertTrue(Melritia.activate("user@example.com", "key", "proxy") < 0);
        assertTrue(Melritia.activate("user@example.com", "key", "proxy", "user", "password") < 0);
    }

    @Test
    void embeddedRuntimeIsDeployedAndAnswers(@TempDir Path folder) throws Exception {
        Path path = folder.resolve("runtime.bin");
        // The anonymous runtime supplies three bytes and a version, and setEmbeddedRuntime writes
        // those bytes to the given path.
        IEmbeddedRuntime runtime = new IEmbeddedRuntime() {
            public int getRuntimeVersion() {
                return 3;
            }

            public RuntimeLib getRuntimeLib() {
                return RuntimeLib.Python;
            }

            public byte[] getRuntimeBytes() {
                return new byte[]{1, 2, 3};
            }
        };
        RuntimeContext context = Melritia.inMemory().setEmbeddedRuntime(runtime, path.toString());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(path));
        // The returned context answers calls as the other in-memory contexts do.
        assertEquals(2, context.getType("java.lang.Math").invokeStaticMethod("abs", -2).execute().getValue());
    }
}
