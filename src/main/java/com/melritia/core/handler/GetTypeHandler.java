/*
 * Resolves the class name in payload[0] to a Class. The lookup goes to the parent loader, then the
 * working directory, then, through JvmClassLoader's fallback, the jars already loaded.
 */
package com.melritia.core.handler;

import com.melritia.core.handler.loadlibrary.JvmClassLoader;
import com.melritia.sdk.core.JvmCommand;
import com.melritia.utils.exceptions.MelritiaArgumentsMismatchException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class GetTypeHandler extends Handler {

    private final int requiredArgumentsCount = 1;

    /**
     * Each handler instance owns its loader, and its constructor adds the working-directory URL to
     * it.
     */
    private final JvmClassLoader jvmClassLoader = new JvmClassLoader(new URL[0], this.getClass().getClassLoader());

    public int getRequiredArgumentsCount() {
        return this.requiredArgumentsCount;
    }

    GetTypeHandler() {
        try {
            // A failure to form the URL is only printed, and the loader then searches without the
            // working directory.
            jvmClassLoader.addUrl(new File(System.getProperty("user.dir")).toURI().toURL());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class<?> process(JvmCommand command) throws Exception {


        // Exactly one payload item is accepted here, while most handlers accept extra items.
        if (command.getPayload().length != getRequiredArgumentsCount()) {
            throw new MelritiaArgumentsMismatchException(this.getClass().getName(), getRequiredArgumentsCount());
        }
        String type = (String) command.getPayload()[0];
        // The class is not initialized here, and a payload that is not a String throws
        // ClassCastException.
        return Class.forName(type, false, jvmClassLoader);

    }
}
