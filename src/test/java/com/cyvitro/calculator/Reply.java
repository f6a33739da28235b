package com.cyvitro.calculator;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** Plays the Dart side: sends one call through the host stand-in and keeps what comes back. */
class Reply implements MethodChannel.Result {
    String kind;
    Object value;

    static Reply send(FlutterActivity activity, String channel, String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        Reply reply = new Reply();
        activity.getFlutterEngine().getBinaryMessenger().send(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        kind = "success";
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        kind = "error";
        value = errorCode + ": " + errorMessage;
    }

    @Override
    public void notImplemented() {
        kind = "notImplemented";
    }
}
