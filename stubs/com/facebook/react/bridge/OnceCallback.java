// Stand-in for React Native's bridge: the callback the host hands to a module for one JS function.
// As in React Native it may be invoked once; a second invocation fails.
package com.facebook.react.bridge;

import java.util.Arrays;
import java.util.List;

public class OnceCallback implements Callback {
    private List<Object> args;

    @Override
    public synchronized void invoke(Object... args) {
        if (this.args != null) {
            throw new RuntimeException("Illegal callback invocation from native module. This callback type only permits a single invocation from native code.");
        }
        this.args = Arrays.asList(args);
    }

    /** What JS received, or null while it is not yet called. */
    public synchronized List<Object> getArgs() {
        return args;
    }
}
