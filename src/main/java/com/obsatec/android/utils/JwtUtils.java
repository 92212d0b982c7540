/*
 * Splits a JWT on dots and decodes the first two segments from URL-safe Base64 into a header and a
 * payload JSONObject; the third segment is not read. A segment that fails to decode becomes an
 * empty object, and input with fewer than two segments yields two empty objects.
 */
package com.obsatec.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import kotlin.Pair;

import org.json.JSONObject;

public class JwtUtils {

    public static Pair<JSONObject, JSONObject> parse(String jwt) {
        try {
            final String[] array = jwt.split("\\.");
            JSONObject header = getJson(array[0]);
            JSONObject payload = getJson(array[1]);
            return new Pair<>(header, payload);
        } catch (Throwable e) {}
        return new Pair<>(new JSONObject(), new JSONObject());
    }

    private static JSONObject getJson(String value) {
        try {
            String header = new String(Base64.decode(value, android.util.Base64.URL_SAFE), StandardCharsets.UTF_8);
            return new JSONObject(header);
        } catch (Throwable e) {
        }
        return new JSONObject();
    }
}
