/*
 * Declares running an invocation either synchronously or through a CompletableFuture, each
 * yielding an InvocationContext.
 */
package com.melritia.sdk.internal;

import com.melritia.sdk.InvocationContext;

import java.util.concurrent.CompletableFuture;

public interface AbstractInvocationContext {
    InvocationContext execute();
    CompletableFuture<InvocationContext> executeAsync();
}
