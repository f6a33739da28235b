// Stand-in for the Flutter host (no registry here serves the Flutter embedding): a call's method
// name and its arguments, a map of named values or null.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        return (T) ((Map<String, Object>) arguments).get(key);
    }
}
