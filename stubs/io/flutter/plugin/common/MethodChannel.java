/*
 * Stand-in for the Flutter engine's MethodChannel: a named channel on the messenger. Its handler
 * answers the UI's calls; invokeMethod hands a call to the UI. The UI is not here, so a call to it
 * is only recorded by the messenger and never answered.
 */
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sent.add(name + " " + method + " " + arguments);
    }

    /** The reply to one call that the UI made. Only the two answers that the app gives are here. */
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    /** Answers the calls that the UI makes on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
