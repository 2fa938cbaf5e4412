/*
 * Checks, for the in-memory JVM and Ruby contexts, that a new instance is held in ReferencesCache
 * under the UUID its context returns, and that finalizing that context removes the entry.
 */
package com.melritia.sdk.internal;

import com.melritia.core.handler.ReferencesCache;
import com.melritia.sdk.java.Melritia;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class ReferencesTest {

    @Test
    void finalizedReferenceIsDroppedInMemoryAndThroughTheStandIn() {
        for (RuntimeContext runtime : new RuntimeContext[]{Melritia.inMemory().jvm(), Melritia.inMemory().ruby()}) {
            InvocationContext reference = runtime.getType("java.lang.Object").createInstance().execute();
            String uuid = (String) reference.getValue();
            assertNotNull(ReferencesCache.getInstance().resolveReference(uuid));
            // finalize is called directly instead of waiting for the garbage collector, so the
            // entry is gone before the next assertion.
            reference.finalize();
            assertNull(ReferencesCache.getInstance().resolveReference(uuid));
        }
    }
}
