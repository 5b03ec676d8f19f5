/* Stand-in for the Flutter engine's MethodCallHandler: answers the calls the UI makes on a channel. */
package channel;

import calls.CallHolder;

import reply.ResultCallback;

public interface CallHandler {
    void onMethodCall(CallHolder call, ResultCallback result);
}
