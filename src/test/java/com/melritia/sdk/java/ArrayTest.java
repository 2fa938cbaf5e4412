/*
 * Exercises element access through returned references: size, rank, reading and writing by index,
 * and iteration. The targets are a Locale array, a changeable list, a HashMap indexed by key and a
 * two-dimensional array. Expected values are computed locally and compared with the remote
 * answers.
 */
package com.melritia.sdk.java;

import com.melritia.sdk.internal.InvocationContext;
import com.melritia.sdk.internal.RuntimeContext;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ArrayTest {

    /** Makes a list that can be changed. */
    public static class Lists {
        /**
         * List.of alone gives an unchangeable list, so copying it into an ArrayList lets setIndex
         * replace the element.
         */
        public static List<String> of(String item) {
            return new ArrayList<>(List.of(item));
        }
    }

    @Test
    void readsChangesAndWalksAnArrayReference() {
        // The expected length is read once locally and also bounds the out-of-range checks at the
        // end.
        int size = Locale.getAvailableLocales().length;
        for (RuntimeContext runtime : new RuntimeContext[]{Melritia.inMemory().jvm(), Melritia.inMemory().go()}) {
            InvocationContext locales = runtime.getType("java.util.Locale").invokeStaticMethod("getAvailableLocales").execute();
            assertEquals(size, locales.getSize().execute().getValue());
            assertEquals(1, locales.getRank().execute().getValue());
            assertEquals(Locale.getAvailableLocales()[1].toString(),
                    locales.getIndex(1).invokeInstanceMethod("toString").execute().getValue());

            // The value handed to setIndex is an unexecuted getStaticField context, so one command
            // stands as an argument to another.
            locales.setIndex(1, runtime.getType("java.util.Locale").getStaticField("GERMANY")).execute();
            assertEquals("de_DE", locales.getIndex(1).invokeInstanceMethod("toString").execute().getValue());

            int visited = 0;
            // Iterating the reference yields one context per element, so the count must match the
            // array length.
            for (InvocationContext locale : locales) {
                locale.invokeInstanceMethod("getLanguage").execute();
                visited++;
            }
            assertEquals(size, visited);
            // Index size is one past the last element, so both reading and writing there raise
            // IndexOutOfBoundsException.
            assertThrows(IndexOutOfBoundsException.class, () -> locales.getIndex(size).execute());
            assertThrows(IndexOutOfBoundsException.class, () -> locales.setIndex(size, "x").execute());
        }
    }

    @Test
    void listsAndMapsAreReadAndChangedLikeArrays() {
        RuntimeContext jvm = Melritia.inMemory().jvm();
        InvocationContext list = jvm.getType(Lists.class.getName()).invokeStaticMethod("of", "a").execute();
        list.setIndex(0, "b").execute();
        assertEquals("b", list.getIndex(0).execute().getValue());
        assertEquals(1, list.getSize().execute().getValue());
        assertEquals(1, list.getRank().execute().getValue());

        InvocationContext map = jvm.getType("java.util.HashMap").createInstance().execute();
        // For a map the index is the key, so this puts one entry and the size becomes 1.
        map.setIndex("key", 5).execute();
        assertEquals(5, map.getIndex("key").execute().getValue());
        assertEquals(1, map.getSize().execute().getValue());
    }

    @Test
    void anArrayOfArraysTakesTwoIndexes() {
        RuntimeContext jvm = Melritia.inMemory().jvm();
        // Dimensions {2, 3} make a 2-by-3 String array, so its rank is 2.
        InvocationContext grid = jvm.getType("java.lang.reflect.Array")
                .invokeStaticMethod("newInstance", jvm.getType("java.lang.String"), new int[]{2, 3}).execute();
        assertEquals(2, grid.getRank().execute().getValue());
        // setIndex takes a multi-part index as an Object array, while getIndex takes the parts as
        // separate arguments.
        grid.setIndex(new Object[]{1, 2}, "corner").execute();
        assertEquals("corner", grid.getIndex(1, 2).execute().getValue());
    }
}
