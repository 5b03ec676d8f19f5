/* Stand-in for the Flutter engine's side of a method channel that sends a call to the UI. */
package channel;

import reply.ResultCallback;

public interface Messenger {
    void send(String method, Object arguments, ResultCallback callback);
}
