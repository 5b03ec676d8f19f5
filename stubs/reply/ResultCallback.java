/*
 * Stand-in for the Flutter engine's method-call result (MethodChannel.Result): the reply to one
 * call that the UI made. Only the two answers that the app gives are here.
 */
package reply;

public interface ResultCallback {
    void success(Object result);

    void notImplemented();
}
