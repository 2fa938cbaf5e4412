/*
 * Checks optimized execution and global methods. Repeated optimized calls of one method share a
 * single transmitter stored in IOptimizedTransmitter.optimizedClasses. The JVM context refuses
 * optimized execution, and a Perl global method name is resolved as a class followed by a static
 * method.
 */
package com.melritia.sdk.java;

import com.melritia.core.generator.IOptimizedTransmitter;
import com.melritia.sdk.internal.InvocationContext;
import com.melritia.sdk.internal.RuntimeContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OptimizedAndGlobalTest {

    @Test
    void optimizedExecutionKeepsOneTransmitterPerCommand() {
        RuntimeContext clr = Melritia.inMemory().clr();
        InvocationContext abs = clr.getType("java.lang.Math").invokeStaticMethod("abs", -5);
        assertEquals(5, abs.execute(true).getValue());
        // The cache is keyed by the command's hashCode; the later abs call with -9 maps to the
        // same transmitter as abs with -5, and the map does not grow.
        Object transmitter = IOptimizedTransmitter.optimizedClasses.get(abs.getCommand().hashCode());
        int optimized = IOptimizedTransmitter.optimizedClasses.size();

        InvocationContext again = clr.getType("java.lang.Math").invokeStaticMethod("abs", -9);
        assertEquals(9, again.execute(true).getValue());
        assertSame(transmitter, IOptimizedTransmitter.optimizedClasses.get(again.getCommand().hashCode()));
        assertEquals(optimized, IOptimizedTransmitter.optimizedClasses.size());

        // A different method, negateExact, adds exactly one new transmitter.
        assertEquals(-4, clr.getType("java.lang.Math").invokeStaticMethod("negateExact", 4).execute(true).getValue());
        assertEquals(optimized + 1, IOptimizedTransmitter.optimizedClasses.size());
    }

    @Test
    void optimizedExecutionIsUnavailableOnTheJvm() {
        // The JVM context rejects execute(true) with a RuntimeException whose message says
        // optimization is unavailable.
        RuntimeException error = assertThrows(RuntimeException.class,
                () -> Melritia.inMemory().jvm().getType("java.lang.Math").invokeStaticMethod("abs", -1).execute(true));
        assertTrue(error.getMessage().contains("Optimize method is not available for JVM"), error.getMessage());
    }

    @Test
    void globalMethodsRunAsStaticMethodsOfTheirClass() {
        RuntimeContext perl = Melritia.inMemory().perl();
        assertEquals(8, perl.invokeGlobalMethod("java.lang.Math.max", 3, 8).execute().getValue());
        // A name with no class prefix fails with ClassNotFoundException rather than a
        // missing-method error.
        RuntimeException error = assertThrows(RuntimeException.class, () -> perl.invokeGlobalMethod("max", 3, 8).execute());
        assertTrue(error.getMessage().contains("ClassNotFoundException"), error.getMessage());
    }
}
