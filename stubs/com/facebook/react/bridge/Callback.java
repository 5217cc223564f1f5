// Stand-in for React Native's bridge: a JS callback that the native side invokes with its results.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
