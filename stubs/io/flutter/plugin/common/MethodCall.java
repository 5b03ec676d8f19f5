/*
 * Stand-in for the Flutter engine's MethodCall: method is the method's name, and argument reads one
 * entry of the call's map of arguments.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Map<?, ?> arguments;

    public MethodCall(String method, Map<?, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
