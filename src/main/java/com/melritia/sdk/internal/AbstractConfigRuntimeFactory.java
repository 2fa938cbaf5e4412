package com.melritia.sdk.internal;

import com.melritia.sdk.internal.RuntimeContext;

/**
 * Each method starts Melritia in one target runtime, set up from the configuration file at
 * configPath, and returns the RuntimeContext for that runtime.
 */
public interface AbstractConfigRuntimeFactory {

    /**
     * Initializes Melritia inside .NET CLR runtime.
     */
    RuntimeContext clr(String configPath);

    /**
     * Initializes Melritia inside .JVM runtime
     */
    RuntimeContext jvm(String configPath);

    /**
     * Initializes Melritia inside .Net Core runtime.
     *
     * @param configPath - path to configuration file.
     */
    RuntimeContext netcore(String configPath);

    /**
     * Initializes Melritia inside Perl interpreter
     *
     * @param configPath - path to configuration file.
     */
    RuntimeContext perl(String configPath);

    /**
     * Initializes Melritia inside Python interpreter
     *
     * @param configPath - path to configuration file.
     */
    RuntimeContext python(String configPath);

    /**
     * Initializes Melritia inside Ruby interpreter
     */
    RuntimeContext ruby(String configPath);

    /**
     * Initializes Melritia inside Node.JS interpreter
     */
    RuntimeContext nodejs(String configPath);

    /**
     * Initializes Melritia inside PHP interpreter
     */
    RuntimeContext php(String configPath);

    /**
     * Initializes Melritia inside Python2 interpreter
     */
    RuntimeContext python27(String configPath);


}
