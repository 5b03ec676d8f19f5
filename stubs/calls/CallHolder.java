/*
 * Stand-in for the Flutter engine's method call (MethodCall): value is the method name, or what a
 * holder carries, and argument reads one entry of the call's map of arguments.
 */
package calls;

import java.util.Map;

public final class CallHolder {
    public final Object value;
    public final Map<?, ?> arguments;

    public CallHolder(Object value, Map<?, ?> arguments) {
        this.value = value;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
