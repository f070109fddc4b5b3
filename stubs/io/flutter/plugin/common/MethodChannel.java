// Stand-in for the Flutter engine's MethodChannel: it registers its handler with the messenger
// and passes invokeMethod calls to the Dart side. The Dart side sends no reply back.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.methodCallHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.sendToDart(name, method, arguments);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
