/*
 * Loads every class a jar holds, for reading by reflection. It opens the jar by path and walks its
 * entries in order. Each .class entry except module-info is turned into a binary name and loaded
 * through a new JvmClassLoader rooted at that jar.
 */
package com.melritia.core.analyzer;

import com.melritia.core.handler.loadlibrary.JvmClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Loads the classes that a jar holds, so that GeneratorHandler can read them by reflection.
 */
public class InterfaceAnalyzer {

    public static List<Class<?>> returnClassesFromJar(String jarPath) {
        List<Class<?>> classes = new ArrayList<>();
        try (JarFile jar = new JarFile(jarPath)) {
            JvmClassLoader loader = new JvmClassLoader(new URL[]{new File(jarPath).toURI().toURL()}, InterfaceAnalyzer.class.getClassLoader());
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String entryName = entries.nextElement().getName();
                if (entryName.endsWith(".class") && !entryName.endsWith("module-info.class")) {
                    // For example, the entry com/a/B.class becomes com.a.B, and a nested class
                    // keeps its $, as in com.a.B$C.
                    String className = entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.');
                    // Passing false loads each class without running its static initializers.
                    classes.add(Class.forName(className, false, loader));
                }
            }
        } catch (IOException e) {
            // Both checked failures are rethrown unchecked, so one class that fails to load aborts
            // the whole scan and no partial list is returned.
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return classes;
    }
}
