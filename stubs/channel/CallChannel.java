/*
 * Stand-in for the Flutter engine's MethodChannel: a named channel on the messenger. Its handler
 * answers the UI's calls; invoke and send hand a call to the UI. The UI is not here, so a call to it
 * is only recorded by the messenger and never answered.
 */
package channel;

import io.flutter.plugin.common.BinaryMessenger;

import reply.ResultCallback;

public final class CallChannel implements Messenger {
    public final BinaryMessenger messenger;
    public final String name;

    /** codec picks the engine's message codec; the stand-in hands values on as they are. */
    public CallChannel(BinaryMessenger messenger, String name, int codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(CallHandler handler) {
        messenger.handlers.put(name, handler);
    }

    public void invoke(String method, Object arguments, ResultCallback callback) {
        messenger.sent.add(name + " " + method + " " + arguments);
    }

    @Override
    public void send(String method, Object arguments, ResultCallback callback) {
        invoke(method, arguments, callback);
    }
}
