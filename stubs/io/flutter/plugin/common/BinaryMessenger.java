// Stand-in for the Flutter engine's BinaryMessenger. No codec and no Dart VM: it keeps the
// handlers that the channels register under each channel's name, lets the host play the Dart side
// (call a method, listen to or cancel an event stream), and passes all that Android sends to Dart
// to one Dart-side listener.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** The Dart side: receives invokeMethod calls, and event values with a null method. */
    public interface DartListener {
        void onMessage(String channel, String method, Object value);
    }

    final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    private DartListener dartListener;

    public void setDartListener(DartListener dartListener) {
        this.dartListener = dartListener;
    }

    void sendToDart(String channel, String method, Object value) {
        if (dartListener != null) {
            dartListener.onMessage(channel, method, value);
        }
    }

    /**
     * Dart calls a method. As in Flutter, a channel without a handler answers not-implemented and
     * an exception in the handler becomes an error reply.
     */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodCallHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    public void listenFromDart(String channel, Object arguments) {
        streamHandlers.get(channel).onListen(arguments, event -> sendToDart(channel, null, event));
    }

    public void cancelFromDart(String channel, Object arguments) {
        streamHandlers.get(channel).onCancel(arguments);
    }
}
