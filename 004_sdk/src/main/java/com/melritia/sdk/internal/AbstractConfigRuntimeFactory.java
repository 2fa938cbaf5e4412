/*
 * Declares one factory method per runtime, each returning a RuntimeContext from a path string: a
 * config path for jvm, clr and netcore, and a project path for the others.
 */
package com.melritia.sdk.internal;

import com.melritia.sdk.RuntimeContext;

public interface AbstractConfigRuntimeFactory {

    RuntimeContext jvm(String AppConfigPath);

    RuntimeContext clr(String BinConfigPath);

    RuntimeContext netcore(String BinConfigPath);

    RuntimeContext python(String absProjectPath);

    RuntimeContext perl(String absProjectPath);

    RuntimeContext ruby(String absProjectPath);

    RuntimeContext nodejs(String absProjectPath);

    RuntimeContext python27(String absProjectPath);
}
