// Stand-in for React Native's bridge: the map that reaches JS as an object.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** What JS would receive. */
    public Map<String, Object> toHashMap() {
        return new LinkedHashMap<>(values);
    }
}
