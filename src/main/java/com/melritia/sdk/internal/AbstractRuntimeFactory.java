package com.melritia.sdk.internal;

/**
 * Obtain prebuilt invocation instances for supported runtime platforms.
 *
 */
public interface AbstractRuntimeFactory {

    /**
     * Gets access to CLR invocation instance.
     *
     * @return RuntimeContext created for Clr runtime
     */
    RuntimeContext clr();


    /**
     * Gets access to Go invocation instance.
     *
     * @return RuntimeContext created for Go runtime
     */
    RuntimeContext go();

    /**
     * Gets access to JVM invocation instance.
     *
     * @return RuntimeContext created for Jvm runtime
     */
    RuntimeContext jvm();

    /**
     * Gets access to Netcore invocation instance.
     *
     * @return RuntimeContext created for Netcore runtime
     */
    RuntimeContext netcore();

    /**
     * Gets access to Perl invocation instance.
     *
     * @return RuntimeContext created for Perl runtime
     */
    RuntimeContext perl();

    /**
     * Gets access to Ruby invocation instance.
     *
     * @return RuntimeContext created for Ruby runtime
     */
    RuntimeContext ruby();

    /**
     * Gets access to Python invocation instance.
     *
     * @return RuntimeContext for Python runtime
     */
    RuntimeContext python();

    /**
     * Gets access to Node.js invocation instance.
     *
     * @return RuntimeContext created for Node.js runtime
     */
    RuntimeContext nodejs();

}
