/*
 * Adds the file named by payload[0] to two loaders when it exists. One is this handler's own
 * JvmClassLoader; the other is JarAdder's process-wide loader, which other JvmClassLoaders fall
 * back on. It returns 0 on success and 1 when the path does not exist, rather than throwing.
 */
package com.melritia.core.handler;

import com.melritia.core.handler.loadlibrary.JarAdder;
import com.melritia.core.handler.loadlibrary.JvmClassLoader;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

import java.io.File;
import java.net.URL;

public class LoadLibraryHandler extends Handler {

    private final int requiredArgumentsCount = 1;

    private final JvmClassLoader jvmClassLoader = new JvmClassLoader(new URL[0], this.getClass().getClassLoader());

    LoadLibraryHandler() {
    }

    @Override
    public Object process(JvmCommand command) throws Exception {
        return loadLibrary(command);
    }

    private Object loadLibrary(JvmCommand command) throws Exception {


        if (command.getPayload().length < requiredArgumentsCount) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), requiredArgumentsCount);


        }
        String libraryPath = command.getPayload()[0].toString();


        File f = new File(libraryPath);

        // Only existence is checked, so a directory or a file that is not a jar is added too.
        if (f.exists()) {
            addLibrary(f.toURI().toURL());
            JarAdder.addJarToClasspath(f);
            return 0;
        } else {
            return 1;
        }

    }

    /**
     * Returns the index the URL takes in this loader's list; the first library added gets 0.
     */
    public int addLibrary(URL path) {
        int pos = jvmClassLoader.getURLs().length;
        jvmClassLoader.addUrl(path);
        return pos;
    }
}
