/*
 * Drives MainActivity under Robolectric, acting for Android and for the Dart side at once. The
 * constructor launches the activity and hooks a listener onto its engine's messenger. After that,
 * call, answerPermissionDialog and broadcast drive the app, and each one idles the main looper so
 * queued work has run before it returns. Everything the app sends to Dart lands in toDart, which
 * callers read or clear.
 */
package com.lanvirix.fjpcw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part: Android launches the app's launcher activity, and the Dart side calls
 * the channels. What Android sends to Dart is kept in toDart, one line each.
 */
class Host {
    final Intent launch;
    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final BinaryMessenger messenger;
    /**
     * Nothing in Host clears this list, so a test sees every line sent since construction unless
     * it clears the list itself.
     */
    final List<String> toDart = new ArrayList<>();

    Host() {
        // Going through the launch intent checks that the manifest makes MainActivity the
        // launcher, and tests read launch back to assert its component.
        launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs create, start and resume, so configureFlutterEngine has registered the
        // channels by the time the constructor returns.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // A null method marks an EventSink value, so a netChanged event "wifi:1" becomes "event
        // com.myflutterhelo.test/netChanged: wifi:1", while an invokeMethod becomes "call
        // <channel> <method>(<arguments>)".
        messenger.setDartListener((channel, method, value) ->
                toDart.add(method == null ? "event " + channel + ": " + value : "call " + channel + " " + method + "(" + value + ")"));
    }

    /** Dart calls a method; the reply reads "success <value>", "error <message>" or "notImplemented". */
    String call(String channel, String method, Object arguments) {
        List<String> replies = new ArrayList<>();
        messenger.callFromDart(channel, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add("success " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("error " + errorMessage);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        // Idling lets replies posted to the main looper arrive before joining; an empty string
        // means the handler had not answered yet.
        idle();
        return String.join(", ", replies);
    }

    /**
     * The user answers the last permission dialog: the permission is set, and the answer is
     * dispatched to the activity as Android does.
     */
    void answerPermissionDialog(boolean grant) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        if (grant) {
            application.grantPermissions(Manifest.permission.READ_PHONE_STATE);
        } else {
            application.denyPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        // A request must already have been made, for example through get_permission, because its
        // names and request code are reused for the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results array holds a single entry, matching the one READ_PHONE_STATE request the
        // app makes.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Dispatching under Android's requestPermissions key routes the answer to the activity's
        // onRequestPermissionsResult, as a closing dialog does.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        idle();
    }

    /**
     * Subtype is 0 and the network is marked available; connected sets both the detailed and the
     * plain state to CONNECTED, otherwise both to DISCONNECTED.
     */
    static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Sets the active network; null for none. */
    static void setActiveNetwork(NetworkInfo info) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Android delivers a CONNECTIVITY_ACTION broadcast for a network of the given type. */
    static void broadcast(int type, boolean connected) {
        // Receivers registered on the main thread run only when the looper is idled, hence the
        // idle after sending.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(type, connected)));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
