/*
 * Declares one no-argument method per runtime, each returning a RuntimeContext, including php,
 * which the path-taking factory lacks.
 */
package com.melritia.sdk.internal;

import com.melritia.sdk.RuntimeContext;

public interface AbstractRuntimeFactory {

    RuntimeContext clr();

    RuntimeContext jvm();

    RuntimeContext netcore();

    RuntimeContext perl();

    RuntimeContext python();

    RuntimeContext ruby();

    RuntimeContext nodejs();

    RuntimeContext php();

    RuntimeContext python27();

}
