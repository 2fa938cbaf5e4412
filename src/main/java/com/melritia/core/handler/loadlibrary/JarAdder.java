package com.melritia.core.handler.loadlibrary;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the jars that LoadLibraryHandler loads, in one loader for the whole process, so that a
 * class of a loaded jar is one class wherever it is looked up.
 */
public class JarAdder {

    static final JvmClassLoader LOADED_JARS = new JvmClassLoader(new URL[0], JarAdder.class.getClassLoader());

    public static void addJarToClasspath(File jar) throws MalformedURLException {
        LOADED_JARS.addUrl(jar.toURI().toURL());
    }
}
