/*
 * Stand-in for the VK SDK's API callback (com.vk.api.sdk): a request's result or its failure.
 */
package com.vk.api.sdk;

public interface VKApiCallback<T> {
    void success(T result);

    void fail(Exception error);
}
