package com.melritia.core.handler.loadlibrary;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Looks classes up in its parent, then in its own URLs, then in the jars that LoadLibraryHandler
 * has added through JarAdder, so every loader of the SDK finds a loaded library's classes.
 */
public class JvmClassLoader extends URLClassLoader {

    public JvmClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    public void addUrl(URL url) {
        addURL(url);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return super.findClass(name);
        } catch (ClassNotFoundException e) {
            if (this == JarAdder.LOADED_JARS) {
                throw e;
            }
            return JarAdder.LOADED_JARS.loadClass(name);
        }
    }
}
