/*
 * Stand-in for the VK SDK's API request (com.vk.api.sdk.requests): an API method with its
 * parameters, whose caller reads the answer in parse.
 */
package com.vk.api.sdk.requests;

import org.json.JSONObject;

public class VKRequest<T> {
    private final String method;

    public VKRequest(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /** The stand-in's answer does not depend on the parameters. */
    public VKRequest<T> addParam(String name, String value) {
        // The pair is dropped, whereas the VK SDK's addParam stores it for the call.
        return this;
    }

    /** Reads the API's answer. */
    public T parse(JSONObject r) throws Exception {
        throw new UnsupportedOperationException(method);
    }
}
